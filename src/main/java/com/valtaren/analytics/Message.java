/*
 * Holds the fields of one device and game report as plain settable properties, and turns them into
 * a single text line through toString. Callers fill it with the setters and then call toString.
 * toString writes twelve of the fields as comma-separated tag:value pairs in a fixed order.
 * gameName and activityName are stored but not written there.
 */
package com.valtaren.analytics;

public class Message {
    private String phonenumber;
    private String gameName;
    private String imei;
    private String osversion;
    private String phoneType;
    private String phoneVersion;
    private String phoneScreen;
    private String channel;
    private String timestamp;
    /**
     * A primitive, so an unset value reads as 0 rather than null and prints as "e:0".
     */
    private int netType;
    private String gameVersion;
    private String location;
    private String mac;
    private String activityName;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOsversion() {
        return osversion;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public String getPhoneVersion() {
        return phoneVersion;
    }

    public void setPhoneVersion(String phoneVersion) {
        this.phoneVersion = phoneVersion;
    }

    public String getPhoneScreen() {
        return phoneScreen;
    }

    public void setPhoneScreen(String phoneScreen) {
        this.phoneScreen = phoneScreen;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getMac() {
        // Rewrites the stored field itself, not just the returned value, so after the first call
        // the colons passed to setMac are gone for good. For example, "aa:bb" becomes "aa.bb" and
        // stays that way. This keeps ':' out of the value, since toString uses ':' between each
        // tag and its value.
        if(mac != null)
            mac = mac.replace(':', '.');
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    @Override
    public String toString() {
        // String concatenation prints an unset field as the text "null", for example ",i:null",
        // rather than leaving it out.
        StringBuilder result = new StringBuilder();
        result.append("t:" + timestamp);
        result.append(",b:" + phonenumber);
        result.append(",i:" + imei);
        result.append(",o:" + osversion);
        result.append(",y:" + phoneType);
        result.append(",v:" + phoneVersion);
        result.append(",n:" + phoneScreen);
        result.append(",c:" + channel);
        result.append(",e:" + netType);
        result.append(",g:" + gameVersion);
        // getLocation only returns the field, so this prints the same as appending location
        // directly.
        result.append(",l:" + getLocation());
        // Going through getMac rather than the field applies the colon replacement, and printing
        // therefore also changes the stored mac as a side effect.
        result.append(",d:" + getMac());
        return result.toString();
    }
}
