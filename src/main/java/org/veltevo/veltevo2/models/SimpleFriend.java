/*
 * Carries a friend's ids, name, picture links and a boolean flag, filled from JSON through
 * annotated setters and passed between Android components as a Parcelable. Only objectId, name and
 * pictureUri travel through a Parcel; the other three fields are dropped on that path.
 */
package org.veltevo.veltevo2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Has no ignoreUnknown annotation, so how unknown keys are treated depends on the mapper's
 * configuration.
 */
public class SimpleFriend implements Parcelable {
    private String objectId;
    private String personId;
    private String name;
    private String pictureUri;
    private String networkPictureUri;
    private boolean isVelteVo;

    public String getObjectId() {
        return objectId;
    }

    @JsonProperty("ObjectId")
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getPersonId() {
        return personId;
    }

    @JsonProperty("PersonId")
    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getName() {
        return name;
    }

    @JsonProperty("Name")
    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUri() {
        return pictureUri;
    }

    @JsonProperty("PictureUri")
    public void setPictureUri(String pictureUri) {
        this.pictureUri = pictureUri;
    }

    public String getNetworkPictureUri() {
        return networkPictureUri;
    }

    @JsonProperty("NetworkPictureUri")
    public void setNetworkPictureUri(String networkPictureUri) {
        this.networkPictureUri = networkPictureUri;
    }

    public boolean getIsVelteVo() {
        return isVelteVo;
    }

    @JsonProperty("IsVelteVo")
    public void setIsVelteVo(boolean velteVo) {
        isVelteVo = velteVo;
    }

    /**
     * The no-argument constructor lets Jackson create the object before calling the annotated
     * setters.
     */
    public SimpleFriend() {

    }

    /**
     * Reads must follow the write order in writeToParcel: objectId, name, then pictureUri.
     * personId, networkPictureUri and isVelteVo are not parceled, so they come back as null,
     * null and false.
     */
    @JsonIgnore
    public SimpleFriend(Parcel in) {
        objectId = in.readString();
        name = in.readString();
        pictureUri = in.readString();
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @JsonIgnore
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not consulted; the three writes must stay in the order the Parcel constructor reads
     * them, or values land in the wrong fields.
     */
    @JsonIgnore
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(name);
        dest.writeString(pictureUri);
    }

    @JsonIgnore
    public static final Creator CREATOR = new Creator() {
        public SimpleFriend createFromParcel(Parcel in) {
            return new SimpleFriend(in);
        }

        public SimpleFriend[] newArray(int size) {
            return new SimpleFriend[size];
        }
    };
}
