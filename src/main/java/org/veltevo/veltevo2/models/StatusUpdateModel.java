/*
 * Holds one status update read from JSON: its id, poster id, timestamp string, type code, source
 * network and picture ids, plus an embedded JSON string and a plain-text body. Each private field
 * is set only through a setter bound by JsonProperty and read through a getter; unknown keys are
 * ignored.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusUpdateModel {
    /**
     * Ids are longs and stay 0 when their keys are missing.
     */
    private long statusUpdateId;
    private long postedById;
    /**
     * Kept as the raw string; no date parsing happens here.
     */
    private String dateTime;
    /**
     * Numeric code whose values are not interpreted in this class.
     */
    private int statusUpdateType;
    private long sourceNetworkId;
    private long pictureId;
    /**
     * Stored as unparsed text; callers must parse it themselves to reach its contents.
     */
    private String infoJson;
    private String noHtmlText;

    @JsonProperty("StatusUpdateId")
    public void setStatusUpdateId(long statusUpdateId) {
        this.statusUpdateId = statusUpdateId;
    }

    @JsonProperty("PostedById")
    public void setPostedById(long postedById) {
        this.postedById = postedById;
    }

    @JsonProperty("DateTime")
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    @JsonProperty("StatusUpdateType")
    public void setStatusUpdateType(int statusUpdateType) {
        this.statusUpdateType = statusUpdateType;
    }

    @JsonProperty("SourceNetworkId")
    public void setSourceNetworkId(long sourceNetworkId) {
        this.sourceNetworkId = sourceNetworkId;
    }

    @JsonProperty("PictureId")
    public void setPictureId(long pictureId) {
        this.pictureId = pictureId;
    }

    @JsonProperty("InfoJson")
    public void setInfoJson(String infoJson) {
        this.infoJson = infoJson;
    }

    @JsonProperty("NoHtmlText")
    public void setNoHtmlText(String noHtmlText) {
        this.noHtmlText = noHtmlText;
    }

    public long getStatusUpdateId() {
        return statusUpdateId;
    }

    public long getPostedById() {
        return postedById;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getStatusUpdateType() {
        return statusUpdateType;
    }

    public long getSourceNetworkId() {
        return sourceNetworkId;
    }

    public long getPictureId() {
        return pictureId;
    }

    public String getInfoJson() {
        return infoJson;
    }

    public String getNoHtmlText() {
        return noHtmlText;
    }
}
