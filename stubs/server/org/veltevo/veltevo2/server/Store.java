/*
 * Part of the stand-in API server (see ApiServer): everything it was told, in memory. Persons
 * with their credentials and profile, the access tokens handed out, password reset codes, the
 * relations between persons and the prompts waiting for each person.
 */
package org.veltevo.veltevo2.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

    public static class Person {
        public final String id;
        public String name;
        public String email;
        public String password;
        /** The Facebook account, as the Facebook stand-in's token names it ("fb-<user>.<random>"). */
        public String facebookUser;
        public String signupType;
        public String pictureUri;
        public String coverUri;
        public String gender = "Unknown";
        public String dateOfBirth;
        public String cityId;
        public String cityName;
        public String tagline;
        public String mobilePhone;
        public String timezone;
        public int betaLevel;
        public final List<String> secondaryEmails = new ArrayList<>();
        public final Set<String> following = new LinkedHashSet<>();
        public final Set<String> deviceTokens = new LinkedHashSet<>();
        /** UserActionPrompts waiting for this person, as the app reads them. */
        public final List<Map<String, Object>> prompts = new ArrayList<>();
        public int sessions;

        Person(String id) {
            this.id = id;
        }

        /** The person as models/Person reads it. */
        public Map<String, Object> toJson() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("PersonId", id);
            json.put("Name", name);
            json.put("FirstName", name == null ? null : name.split(" ")[0]);
            json.put("PictureUri", pictureUri);
            json.put("DateOfBirth", dateOfBirth);
            json.put("Gender", gender);
            json.put("CityId", cityId);
            json.put("CityName", cityName);
            json.put("TagLine", tagline);
            json.put("PrimaryEmail", email);
            json.put("HasPassword", password != null);
            json.put("HasFacebookConnection", facebookUser != null);
            json.put("SignupType", signupType);
            json.put("BetaLevel", betaLevel);
            return json;
        }
    }

    private final AtomicLong ids = new AtomicLong(1000);
    public final Map<String, Person> persons = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    /** Reset code to the e-mail it was sent to. */
    public final Map<String, String> resetCodes = new LinkedHashMap<>();
    public final List<Map<String, Object>> flags = new ArrayList<>();
    /**
     * Stream items as the app's streamCache models read them, newest last; each names its owner
     * under "PersonId" and its id under "StreamItemId". Whatever a person posts (a status
     * update, an activity, a badge) becomes one; streams and counts are computed from them.
     */
    public final List<Map<String, Object>> streamItems = new ArrayList<>();

    public synchronized String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public synchronized Person addPerson(String name, String email, String password) {
        Person p = new Person(newId());
        p.name = name;
        p.email = email;
        p.password = password;
        persons.put(p.id, p);
        return p;
    }

    public synchronized Person personByEmail(String email) {
        for (Person p : persons.values())
            if (email != null && (email.equalsIgnoreCase(p.email) || p.secondaryEmails.contains(email))) return p;
        return null;
    }

    public synchronized Person personByFacebookUser(String user) {
        for (Person p : persons.values())
            if (user.equals(p.facebookUser)) return p;
        return null;
    }

    public synchronized String issueToken(Person p) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, p.id);
        return token;
    }

    public synchronized void dropToken(String token) {
        tokens.remove(token);
    }

    public synchronized Person personForToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : persons.get(id);
    }

    public synchronized void deletePerson(Person p) {
        persons.remove(p.id);
        tokens.values().removeIf(p.id::equals);
        for (Person other : persons.values()) other.following.remove(p.id);
    }
}
