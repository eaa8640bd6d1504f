/*
 * Jackson binding for one server prompt: long ids, a handler and view name, three int codes for
 * type, location and template, and a PromptMessage with display text, a deep link and an image
 * URL. The message can carry PromptMessageProperties holding an order and an array of person
 * Suggestions. Every nested level also ignores unknown JSON keys.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserActionPromptModel {
    @JsonProperty("UserActionPromptId")
    public long userActionPromptId;

    @JsonProperty("UserActionPromptName")
    public String userActionPromptName;

    @JsonProperty("Handler")
    public String handler;

    /**
     * These codes stay plain ints with no mapping here, and a missing key reads as 0, the same as
     * a sent 0.
     */
    @JsonProperty("UserActionPromptMessageType")
    public int userActionPromptMessageType;

    @JsonProperty("UserActionPromptMessageLocation")
    public int userActionPromptMessageLocation;

    @JsonProperty("TemplateType")
    public int templateType;

    @JsonProperty("ViewName")
    public String viewName;

    @JsonProperty("AssociatedObjectId")
    public long associatedObjectId;

    /**
     * Null when the JSON has no Message key, so readers must check it before reaching nested text
     * or properties.
     */
    @JsonProperty("Message")
    public PromptMessage message;



    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PromptMessage{
        @JsonProperty("Title")
        public String title;

        @JsonProperty("Description")
        public String description;

        @JsonProperty("PrimaryActionText")
        public String primaryActionText;

        @JsonProperty("SecondaryActionText")
        public String secondaryActionText;

        @JsonProperty("DeepLink")
        public String deepLink;

        @JsonProperty("Header")
        public String header;

        @JsonProperty("ImageUrl")
        public String imageUrl;

        @JsonProperty("AdditionalProperties")
        public PromptMessageProperties additionalProperties;
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PromptMessageProperties{
        @JsonProperty("Suggestions")
        public Suggestion[] suggestions;

        /**
         * Defaults to 0 when the key is absent.
         */
        @JsonProperty("Order")
        public int order;
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Suggestion{
        /**
         * Kept as a string, unlike the long ids on the outer prompt.
         */
        @JsonProperty("PersonId")
        public String personId;

        @JsonProperty("Name")
        public String name;

        @JsonProperty("TagLine")
        public String tagLine;

        @JsonProperty("AvatarUrl")
        public String avatarUrl;

        @JsonProperty("Location")
        public String location;

    }
}
