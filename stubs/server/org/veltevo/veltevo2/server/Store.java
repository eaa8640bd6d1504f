/*
 * Part of the stand-in API server (see ApiServer): everything it was told, in memory. Persons
 * with their credentials, profile, settings and memberships, the access tokens handed out,
 * password reset and e-mail confirmation codes, the relations between persons and the prompts
 * waiting for each person; the stream's items, likes, comments, notifications and love spread;
 * goals, their events, invites and members' plan steps; activities and the badges earned; the
 * apps and devices people connect; membership partners and business accounts; places, cities,
 * flags and feedback. Also the time format the answers use (DATE_TIME).
 */
package org.veltevo.veltevo2.server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

    /** Times as the app reads them, a stream item's "Date" among them. */
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** Now, as DATE_TIME writes it. */
    public static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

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
        /** The special challenge ("Move It!") an employer runs for this person, if any. */
        public String specialChallengeId;
        public final List<String> secondaryEmails = new ArrayList<>();
        public final Set<String> following = new LinkedHashSet<>();
        public final Set<String> deviceTokens = new LinkedHashSet<>();
        /**
         * UserActionPrompts waiting for this person, as the app reads them; the onboarding ones a
         * new person gets have no "Message" here, their page is made when read (AccountEndpoints).
         */
        public final List<Map<String, Object>> prompts = new ArrayList<>();
        /** Memberships (employer, health plan ...) by type. */
        public final Map<Integer, Membership> memberships = new java.util.TreeMap<>();
        public int sessions;
        // People and settings: whom this person blocked, the profile and search privacy
        // ("Public" or "OnlyMe"), and the ids of the notification settings turned off.
        public final Set<String> blocked = new LinkedHashSet<>();
        public String profilePrivacy = "Public";
        public String searchPrivacy = "Public";
        public final Set<String> notificationsOff = new LinkedHashSet<>();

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
            json.put("SpecialChallengeId", specialChallengeId);
            json.put("Memberships", MembershipEndpoints.memberships(this));
            json.put("ShowRewards", memberships.values().stream().anyMatch(m -> m.partner != null && m.partner.rewardPartner));
            json.put("Visibility", "OnlyMe".equals(profilePrivacy) ? 0 : 1);
            return json;
        }
    }

    /** The server's base URL, for the addresses of the files it serves (set by ApiServer.start). */
    String url;
    /**
     * Ids are unique across the servers of one run: the app keeps caches (the stream's) from one
     * test to the next, and an id used again would find an earlier server's item there.
     */
    private static final AtomicLong ids = new AtomicLong(1000);
    public final Map<String, Person> persons = new LinkedHashMap<>();
    /** The access tokens handed out, one a sign-in: token to person id. */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /** Reset code to the e-mail it was sent to. */
    public final Map<String, String> resetCodes = new LinkedHashMap<>();
    /** Confirmation code to the added e-mail address it was sent to, until its link is followed. */
    public final Map<String, String> emailConfirmations = new LinkedHashMap<>();
    public final List<Map<String, Object>> flags = new ArrayList<>();
    /**
     * Stream items as the app's streamCache models read them, newest last; each names its owner
     * under "PersonId", its id under "Id" (StreamItemModel's name) and its time under "Date"
     * (DATE_TIME). Whatever a person posts (a status update, an activity, a badge) becomes one;
     * streams and counts are computed from them.
     */
    public final List<Map<String, Object>> streamItems = new ArrayList<>();

    /** Adds a stream item with what every item has (id, type, owner, time); its maker puts the rest. */
    public synchronized Map<String, Object> addStreamItem(String id, int type, String personId, LocalDateTime date) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("Id", id);
        item.put("Type", type);
        item.put("PersonId", personId);
        item.put("Date", date.format(DATE_TIME));
        streamItems.add(item);
        return item;
    }

    // --- Goals and challenges (GoalEndpoints) ---

    /** A goal as an admin sets it up: what its pages show and the plan its members follow. */
    public static class Goal {
        public final String id;
        public String title;
        public String description;
        public String pictureUrl;
        /** Shown under the title, e.g. "4 weeks", "Walking". */
        public final List<String> infos = new ArrayList<>();
        public String mechanicId;
        public String mechanicName;
        public String sponsorId;
        /** 1 or 2: a team goal with a stream, 3: a goal with a plan, 4: a team challenge with weekly podiums. */
        public int goalType = 3;
        public int weeks = 4;
        public boolean canSelect = true;
        /** A "make your own plan" goal: the person picks the values for this activity type. */
        public String madlibActivityTypeId;
        public String madlibActivityName;
        public String madlibVerbPast;
        public final List<String> madlibDataPoints = new ArrayList<>();
        /** Groups of steps, one group a week. */
        public final List<PlanGroup> plan = new ArrayList<>();
        /** Preset teams (type 4) and how many fit in one. */
        public final List<String> teams = new ArrayList<>();
        public int teamSize = 5;

        Goal(String id) {
            this.id = id;
        }

        public PlanGroup group(String title, String subtitle) {
            PlanGroup g = new PlanGroup();
            g.title = title;
            g.subtitle = subtitle;
            plan.add(g);
            return g;
        }
    }

    public static class PlanGroup {
        public String title;
        public String subtitle;
        public String description;
        public final List<PlanStep> steps = new ArrayList<>();

        /** A step; type 2 is only checked off, any other type is logged as an activity. */
        public PlanStep step(String id, String name, String metric, int type) {
            PlanStep s = new PlanStep();
            s.id = id;
            s.name = name;
            s.metric = metric;
            s.type = type;
            steps.add(s);
            return s;
        }
    }

    public static class PlanStep {
        public String id;
        public String name;
        public String metric;
        public String description;
        public int type;
        public String activityTypeId;
        public String activityName;
        public String duration;
        public String distance;
        public int stepCount;
    }

    /** One run of a goal: who is in it, in which role and team, and how far each member got. */
    public static class ChallengeEvent {
        public final String id;
        public final String goalId;
        public String createdBy;
        public java.time.LocalDateTime start = java.time.LocalDate.now().atStartOfDay();
        /** Listed as available to everyone (an admin's event); otherwise joined through invites. */
        public boolean open;
        /** Person id to role: 3 a member, 1 in the cheer squad. */
        public final Map<String, Integer> roles = new LinkedHashMap<>();
        /** Person id to team name. */
        public final Map<String, String> teams = new LinkedHashMap<>();
        /** The values a person picked for a madlib goal (duration, data points). */
        public Map<String, Object> madlib;

        ChallengeEvent(String id, String goalId) {
            this.id = id;
            this.goalId = goalId;
        }
    }

    public static class ChallengeInvite {
        public final String id;
        public String eventId;
        public String inviterId;
        public String invitedId;
        public int role = 3;

        ChallengeInvite(String id) {
            this.id = id;
        }
    }

    /** A member's own copy of a plan step, with its status: 0 to do, 21 done, 22 skipped. */
    public static class MemberStep {
        public final String id;
        public String eventId;
        public String personId;
        public PlanStep step;
        public int group;
        public int status;

        MemberStep(String id) {
            this.id = id;
        }
    }

    public final Map<String, Goal> goals = new LinkedHashMap<>();
    public final Map<String, ChallengeEvent> challengeEvents = new LinkedHashMap<>();
    public final Map<String, ChallengeInvite> challengeInvites = new LinkedHashMap<>();
    public final Map<String, MemberStep> memberSteps = new LinkedHashMap<>();
    /** Madlib values a person posted, by person id, until the event is created. */
    public final Map<String, Map<String, Object>> madlibChoices = new LinkedHashMap<>();

    public synchronized Goal addGoal(String title, int goalType) {
        Goal g = new Goal(newId());
        g.title = title;
        g.goalType = goalType;
        goals.put(g.id, g);
        return g;
    }

    public synchronized ChallengeEvent addChallengeEvent(Goal goal, Person createdBy) {
        ChallengeEvent e = new ChallengeEvent(newId(), goal.id);
        e.createdBy = createdBy == null ? null : createdBy.id;
        challengeEvents.put(e.id, e);
        return e;
    }
    // Stream (StreamEndpoints): who likes each object, comments as CommentModel reads them with
    // the "ObjectId" they are on, notifications as models/Notification reads them, each with its
    // addressee under "To", love spread and places.
    public final Map<String, Set<String>> likes = new LinkedHashMap<>();
    public final List<Map<String, Object>> comments = new ArrayList<>();
    public final List<Map<String, Object>> notifications = new ArrayList<>();
    /** Love spread: "From", "To", "Day" (yyyy-MM-dd). */
    public final List<Map<String, Object>> spreads = new ArrayList<>();
    /** The places the server knows: "LocationId", "Name", "Latitude", "Longitude". */
    public final List<Map<String, Object>> places = new ArrayList<>();

    // --- Activities, steps and badges (ActivityEndpoints) ---

    /** One activity a person did, as ActivityEndpoints keeps it; its stream item shares its id. */
    public static class Activity {
        public final String id;
        public final String personId;
        public String typeId;
        public java.time.LocalDateTime when;
        public long durationMs;
        public double distanceMeters;
        public double climbMeters;
        public int steps;
        public int achievedCount;
        public String comment;
        public String privacy = "Friends";
        public String locationId;
        public String parentId;
        public final List<String> partners = new ArrayList<>();
        /** Made as a suggestion (type 5 in the stream) for the person to confirm. */
        public boolean suggested;
        public boolean shared;
        public String dateUpdated;
        /** The activity's item in streamItems. */
        public Map<String, Object> streamItem;

        Activity(String id, String personId) {
            this.id = id;
            this.personId = personId;
        }
    }

    public final Map<String, Activity> activities = new LinkedHashMap<>();
    /** Badges earned: person id to badge id to the date it was earned. */
    public final Map<String, Map<String, String>> earnedBadges = new LinkedHashMap<>();

    public synchronized Activity newActivity(Person p) {
        Activity a = new Activity(newId(), p.id);
        activities.put(a.id, a);
        return a;
    }

    // People and settings: the cities a profile can name (CityId, Name, StateName), the
    // feedback sent from the app and the reasons given for cancelled accounts.
    public final List<Map<String, Object>> cities = new ArrayList<>();
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    public final List<Map<String, Object>> cancellationFeedback = new ArrayList<>();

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
        for (Person other : persons.values()) {
            other.following.remove(p.id);
            other.blocked.remove(p.id);
        }
    }

    // Apps and devices, memberships, business accounts (ConnectionEndpoints, MembershipEndpoints)

    /** An app or device people can connect, as an admin set it up. */
    public static class Network {
        public final String id;
        public final String name;
        public final String shortCode;
        public String description;
        public String imageUrl;
        /** Listed first (PreferredConnections) whether connected or not. */
        public boolean preferred;
        public final List<String> whatWeSync = new ArrayList<>();

        Network(String id, String name, String shortCode) {
            this.id = id;
            this.name = name;
            this.shortCode = shortCode;
        }
    }

    /** One person's link to a network. */
    public static class Connection {
        public final Network network;
        public final String connectedAsName;
        /** When the network last synced, or null before its first sync. */
        public java.time.LocalDateTime lastUpdate;

        Connection(Network network, String connectedAsName) {
            this.network = network;
            this.connectedAsName = connectedAsName;
        }
    }

    public final Map<String, Network> networks = new LinkedHashMap<>();
    /** Person id to that person's connections by network id. */
    public final Map<String, Map<String, Connection>> connections = new LinkedHashMap<>();
    /** Apps people asked to be able to connect (AppName, PersonId). */
    public final List<Map<String, Object>> connectionRequests = new ArrayList<>();
    /** Synced stream items their person has listed (v2/stream/synced) since they came. */
    public final Set<Map<String, Object>> syncedSeen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /** One-time tokens handed out for web pages, to the person id. */
    public final Map<String, String> oneTimeTokens = new LinkedHashMap<>();

    public synchronized Network addNetwork(String id, String name, String shortCode, boolean preferred) {
        Network n = new Network(id, name, shortCode);
        n.preferred = preferred;
        networks.put(id, n);
        return n;
    }

    public synchronized Map<String, Connection> connectionsOf(Person p) {
        return connections.computeIfAbsent(p.id, k -> new LinkedHashMap<>());
    }

    public synchronized Connection connect(Person p, Network n, String connectedAsName) {
        Connection c = new Connection(n, connectedAsName);
        connectionsOf(p).put(n.id, c);
        return c;
    }

    /** An entry of a membership list people search (an employer, a health plan), as an admin set it up. */
    public static class Partner {
        public final String id;
        public final int type;
        public final String name;
        /** The city it is in, or null for one found everywhere. */
        public String cityId;
        /** The verification form's fields (FieldName, FieldLabel, FieldType, Optional). */
        public final List<Map<String, Object>> verificationFields = new ArrayList<>();
        /** The e-mail domains (e.g. "@acme.example") an e-mail field accepts. */
        public final List<String> domains = new ArrayList<>();
        /** What verifying a membership asks for: 1 a work e-mail (FieldType "Email"), 2 a badge number ("BadgeNumber"). */
        public int verificationType = 1;
        /** Its members earn rewards from the rewards programme. */
        public boolean rewardPartner;

        Partner(String id, int type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }
    }

    /** A person's membership of one type: a partner picked from a list, or a name typed. */
    public static class Membership {
        public final String id;
        public final int type;
        public final Partner partner;
        public final String nameEntered;
        public String rewardChannel;
        /** 0 not verified, 1 verification sent, 2 verified. */
        public int verificationStatus;
        public Map<String, Object> verificationValues;

        Membership(String id, int type, Partner partner, String nameEntered) {
            this.id = id;
            this.type = type;
            this.partner = partner;
            this.nameEntered = nameEntered;
        }
    }

    /** A company's account: its profile person, the partner it is, and the persons who run it. */
    public static class BusinessAccount {
        public final String id;
        public final Partner partner;
        public final Person profile;
        public final List<Person> admins = new ArrayList<>();

        BusinessAccount(String id, Partner partner, Person profile) {
            this.id = id;
            this.partner = partner;
            this.profile = profile;
        }
    }

    public final Map<String, Partner> partners = new LinkedHashMap<>();
    public final List<BusinessAccount> businessAccounts = new ArrayList<>();

    public synchronized Partner addPartner(int type, String name, String cityId) {
        Partner partner = new Partner(newId(), type, name);
        partner.cityId = cityId;
        partners.put(partner.id, partner);
        return partner;
    }

    public synchronized Membership join(Person p, Partner partner, int type, String nameEntered) {
        Membership m = new Membership(newId(), type, partner, nameEntered);
        p.memberships.put(type, m);
        return m;
    }

    /** A business account for the partner, with a profile person of the partner's name. */
    public synchronized BusinessAccount addBusinessAccount(Partner partner) {
        BusinessAccount account = new BusinessAccount(newId(), partner, addPerson(partner.name, null, null));
        businessAccounts.add(account);
        return account;
    }
}
