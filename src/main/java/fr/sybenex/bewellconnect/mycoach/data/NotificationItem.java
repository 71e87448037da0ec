/*
 * Row model for a notification or setting list: a label, a type string matched against the
 * constants here, and either an icon resource or a description text. Three constructors cover the
 * icon row, the text row and the text row with a caret. Every item starts collapsed, and after
 * construction only descriptionExpanded can change, through its setter.
 */
package fr.sybenex.bewellconnect.mycoach.data;

public class NotificationItem {

    /**
     * Values for notificationType; the last one uses a SETTING_ prefix instead of NOTIFICATION_.
     */
    public static final String SMS = "NOTIFICATION_SMS";
    public static final String CALL = "NOTIFICATION_CALL";
    public static final String FACEBOOK = "NOTIFICATION_FACEBOOK";
    public static final String WECHAT = "NOTIFICATION_WECHAT";
    public static final String TWITTER = "NOTIFICATION_TWITTER";
    public static final String WHATSAPP = "NOTIFICATION_WHATSAPP";
    public static final String MESSENGER = "NOTIFICATION_MESSENGER";
    public static final String INSTAGRAM = "NOTIFICATION_INSTAGRAM";
    public static final String LINKEDIN = "NOTIFICATION_LINKEDIN";
    public static final String QQ = "NOTIFICATION_QQ";
    public static final String HEARTH_RATE = "NOTIFICATION_HEARTH_RATE";
    public static final String ANTI_PERTE = "NOTIFICATION_ANTI_PERTE";
    public static final String FIND_PHONE = "NOTIFICATION_FIND_PHONE";
    public static final String WRIST_SENSE = "NOTIFICATION_WRIST_SENSE";
    public static final String PULSE_MODE = "NOTIFICATION_PULSE_MODE";
    public static final String SETTING_HR_AUTO_OFF = "SETTING_HR_AUTO_OFF";

    private String name;
    private String description;
    private String notificationType;
    /**
     * Starts false in every constructor and is the only field with a setter.
     */
    private boolean descriptionExpanded;
    private boolean caret;
    /**
     * Drawable resource id, 0 for rows built with a description.
     */
    private int image;

    /**
     * Icon row: empty description and no caret.
     */
    public NotificationItem(String name, int image, String notificationType) {
        this.name = name;
        this.image = image;
        this.notificationType = notificationType;
        this.description = "";
        this.caret = false;
        this.descriptionExpanded = false;
    }

    /**
     * Description row with no icon and no caret.
     */
    public NotificationItem(String name, String notificationType, String description) {
        this.name = name;
        this.image = 0;
        this.notificationType = notificationType;
        this.description = description;
        this.caret = false;
        this.descriptionExpanded = false;
    }

    /**
     * Description row whose caret is chosen by the caller.
     */
    public NotificationItem(String name, String notificationType, String description, boolean caret) {
        this.name = name;
        this.image = 0;
        this.notificationType = notificationType;
        this.description = description;
        this.caret = caret;
        this.descriptionExpanded = false;
    }

    public String getDescription() {
        return description;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public boolean hasCaret() {
        return caret;
    }

    public boolean isDescriptionExpanded() {
        return descriptionExpanded;
    }

    public void setDescriptionExpanded(boolean descriptionExpanded) {
        this.descriptionExpanded = descriptionExpanded;
    }
}
