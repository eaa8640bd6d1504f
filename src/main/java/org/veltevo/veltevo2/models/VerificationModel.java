/*
 * Holds verification settings that Jackson fills through the @JsonProperty setters: top-level
 * status, type, network and app codes, a view name and two flags. It also holds a nested
 * VerificationInner with identity values and matching rules, and a VerificationForm listing the
 * input Fields to show. Getters carry no annotations and only read back what the setters stored;
 * nothing is checked or transformed. Unknown JSON keys are dropped at every level, and absent keys
 * leave Java defaults: null references, 0 ints and false booleans.
 */
package org.veltevo.veltevo2.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VerificationModel {
    /**
     * Plain Java defaults stand until a matching setter runs, so a response without Status reads
     * back as 0 rather than failing.
     */
    private int status;
    private int verificationType;
    private String networkId;
    private String appShortCode;
    private String verificationViewName;
    /**
     * Both flags stay false unless the JSON sets them true.
     */
    private boolean forceVerification;
    private boolean skipLeaderboardVerification;

    /**
     * Filled from the "VerificationModel" JSON key, so the field and its accessors share that name
     * while holding a VerificationInner.
     */
    private VerificationInner verificationModel;
    private VerificationForm verificationForm;

    /**
     * Each setter names its JSON key, which is how Jackson binds these private fields without
     * field annotations.
     */
    @JsonProperty("Status")
    public void setStatus(int status) {
        this.status = status;
    }

    @JsonProperty("VerificationType")
    public void setVerificationType(int verificationType) {
        this.verificationType = verificationType;
    }

    @JsonProperty("NetworkId")
    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    @JsonProperty("AppShortCode")
    public void setAppShortCode(String appShortCode) {
        this.appShortCode = appShortCode;
    }

    @JsonProperty("VerificationViewName")
    public void setVerificationViewName(String verificationViewName) {
        this.verificationViewName = verificationViewName;
    }

    @JsonProperty("ForceVerification")
    public void setForceVerification(boolean forceVerification) {
        this.forceVerification = forceVerification;
    }

    @JsonProperty("SkipLeaderboardVerification")
    public void setSkipLeaderboardVerification(boolean skipLeaderboardVerification) {
        this.skipLeaderboardVerification = skipLeaderboardVerification;
    }

    @JsonProperty("VerificationModel")
    public void setVerificationModel(VerificationInner verificationModel) {
        this.verificationModel = verificationModel;
    }

    @JsonProperty("VerificationForm")
    public void setVerificationForm(VerificationForm verificationForm) {
        this.verificationForm = verificationForm;
    }

    public int getStatus() {
        return status;
    }

    public int getVerificationType() {
        return verificationType;
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getAppShortCode() {
        return appShortCode;
    }

    public String getVerificationViewName() {
        return verificationViewName;
    }

    public boolean isForceVerification() {
        return forceVerification;
    }

    public boolean isSkipLeaderboardVerification() {
        return skipLeaderboardVerification;
    }

    public VerificationInner getVerificationModel() {
        return verificationModel;
    }

    public VerificationForm getVerificationForm() {
        return verificationForm;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VerificationInner {
        private String fullName;
        private String employeeID;
        private String[] divisions;
        /**
         * The single domain and the domains array come from separate keys; neither setter fills
         * the other.
         */
        private String domain;
        private String[] domains;

        /**
         * The regex text and its error message stay raw strings; nothing in this class compiles or
         * applies the pattern.
         */
        private String matchIdRegex;
        private String matchFailError;


        @JsonProperty("FullName")
        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        @JsonProperty("EmployeeID")
        public void setEmployeeID(String employeeID) {
            this.employeeID = employeeID;
        }

        @JsonProperty("Divisions")
        public void setDivisions(String[] divisions) {
            this.divisions = divisions;
        }

        @JsonProperty("Domain")
        public void setDomain(String domain) {
            this.domain = domain;
        }

        @JsonProperty("MatchIdRegex")
        public void setMatchIdRegex(String matchIdRegex) {
            this.matchIdRegex = matchIdRegex;
        }

        @JsonProperty("MatchFailError")
        public void setMatchFailError(String matchFailError) {
            this.matchFailError = matchFailError;
        }

        @JsonProperty("Domains")
        public void setDomains(String[] domains) {
            this.domains = domains;
        }

        public String getDomain() {
            return domain;
        }

        public String getMatchIdRegex() {
            return matchIdRegex;
        }

        public String getMatchFailError() {
            return matchFailError;
        }

        /**
         * Returns the stored array itself, so a caller's changes show in this model; null when the
         * key was absent.
         */
        public String[] getDomains() {
            return domains;
        }

        public String getFullName() {

            return fullName;
        }

        public String getEmployeeID() {
            return employeeID;
        }

        public String[] getDivisions() {
            return divisions;
        }
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VerificationForm {
        private String headerImage;
        private Field[] fields;

        @JsonProperty("Fields")
        public void setFields(Field[] fields) {
            this.fields = fields;
        }

        /**
         * Returns the array Jackson built, so callers iterating it must handle null.
         */
        public Field[] getFields() {
            return fields;
        }

        public String getHeaderImage() {
            return headerImage;
        }

        @JsonProperty("HeaderImage")
        public void setHeaderImage(String headerImage) {

            this.headerImage = headerImage;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Field {
        private String fieldName;
        private String fieldLabel;
        private String fieldType;
        private String fieldHeader;
        /**
         * The four flags keep an is prefix in Java, but their setters bind keys without it, and
         * absent keys leave them false.
         */
        private boolean isSensitiveInfo;
        private boolean isOptional;
        private boolean excludeFromVerification;
        private boolean isCaseSensitive;


        @JsonProperty("FieldName")
        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        @JsonProperty("FieldLabel")
        public void setFieldLabel(String fieldLabel) {
            this.fieldLabel = fieldLabel;
        }

        @JsonProperty("FieldType")
        public void setFieldType(String fieldType) {
            this.fieldType = fieldType;
        }

        @JsonProperty("FieldHeader")
        public void setFieldHeader(String fieldHeader) {
            this.fieldHeader = fieldHeader;
        }

        /**
         * The key is "SensitiveInfo", not "IsSensitiveInfo", so a response using the prefixed name
         * is dropped by ignoreUnknown and the flag stays false.
         */
        @JsonProperty("SensitiveInfo")
        public void setSensitiveInfo(boolean sensitiveInfo) {
            isSensitiveInfo = sensitiveInfo;
        }

        @JsonProperty("Optional")
        public void setOptional(boolean optional) {
            isOptional = optional;
        }

        @JsonProperty("ExcludeFromVerification")
        public void setExcludeFromVerification(boolean excludeFromVerification) {
            this.excludeFromVerification = excludeFromVerification;
        }

        @JsonProperty("CaseSensitive")
        public void setCaseSensitive(boolean caseSensitive) {
            isCaseSensitive = caseSensitive;
        }

        public String getFieldName() {
            return fieldName;
        }

        public String getFieldLabel() {
            return fieldLabel;
        }

        public String getFieldType() {
            return fieldType;
        }

        public String getFieldHeader() {
            return fieldHeader;
        }

        public boolean isSensitiveInfo() {
            return isSensitiveInfo;
        }

        public boolean isOptional() {
            return isOptional;
        }

        public boolean isExcludeFromVerification() {
            return excludeFromVerification;
        }

        public boolean isCaseSensitive() {
            return isCaseSensitive;
        }

        /**
         * Debug-level log of label, type and name only, under the "VelteVo" tag; flags and
         * header are left out.
         */
        public void dump() {
            Log.d("VelteVo", "FieldLabel : " + fieldLabel);
            Log.d("VelteVo", "FieldType : " + fieldType);
            Log.d("VelteVo", "FieldName : " + fieldName);
        }
    }
}
