/*
 * Enumerates the notification kinds that can be forwarded to the band, each keyed by a source
 * package name or, for PHONE and SMS, a plain key. Every constant is one shared instance with
 * mutable public title and text. NLService writes these just before sending, and every holder of a
 * constant sees the last values written.
 */
package fr.sybenex.bewellconnect.mycoach.services;

public enum MyCoachNotification {
    PHONE("call"),
    SMS("sms"),
    FACEBOOK("com.facebook.katana"),
    INSTAGRAM("com.instagram.android"),
    WHATSAPP("com.whatsapp"),
    TWITTER("com.twitter.android"),
    WECHAT("com.tencent.mm"),
    LINKEDIN("com.linkedin.android"),
    FACEBOOK_MESSENGER("com.facebook.orca"),
    UNKNOWN("-unknown-");

    private final String packageName;
    /**
     * Defaults that hold until setTitle or setText is first called on this constant; written
     * values persist from one notification to the next.
     */
    public String title = "Name";
    public String text = "Message";

    MyCoachNotification(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Exact, case-sensitive match over all constants. It returns null, not UNKNOWN, for a null or
     * unmatched name, leaving fallbacks to the caller.
     */
    public static MyCoachNotification getByPackageName(String packageName) {
        if (packageName == null) {
            return null;
        }
        for (MyCoachNotification notification : MyCoachNotification.values()) {
            if (notification.packageName.equals(packageName)) {
                return notification;
            }
        }
        return null;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setText(String text){
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "MyCoachNotification{" +
                "packageName='" + packageName + '\'' +
                "title='" + title + '\'' +
                "text='" + text + '\'' +
                '}';
    }

    //packages
    private static final String PACKAGENAME_FACEBOOK = "com.facebook.katana";
    private static final String PACKAGENAME_INSTAGRAM = "com.instagram.android";
    private static final String PACKAGENAME_WHATSAPP = "com.whatsapp";
    private static final String PACKAGENAME_TWITTER = "com.twitter.android";
    private static final String PACKAGENAME_WECHAT = "com.tencent.mm";
    private static final String PACKAGENAME_LINKEDIN = "com.linkedin.android";
    private static final String PACKAGENAME_FACEBOOK_MESSENGER = "com.facebook.orca";

}
