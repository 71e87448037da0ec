/*
 * Notification settings: an overall state, one on/off flag for each message source, and
 * incoming-call handling with a call state and a delay. The two nested enums map the states to and
 * from bytes, using 0x55 for on, 0xAA for off and 0x00 for invalid; the overall state also has
 * 0x88, a sub-switch. Unknown bytes decode as Invalid rather than to a real setting.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

public class PedometerVFNotificationCenter {
    /**
     * (byte)0x88 marks the sub-switch state, in which the per-source flags below apply.
     */
    public enum PedoVFNotificationCenterState {
        PedoVFNotificationCenterStateOn        ((byte)0x55),
        PedoVFNotificationCenterStateOff       ((byte)0xAA),
        PedoVFNotificationCenterStateSubSwitch ((byte)0x88),
        PedoVFNotificationCenterStateInvalid   ((byte)0x00);

        private byte value;

        PedoVFNotificationCenterState(byte value) {
            this.value = value;
        }

        /**
         * 0x55 fits in a positive byte and needs no cast, but 0xAA and 0x88 are cast because the
         * byte parameter widens to a negative int.
         */
        public static PedoVFNotificationCenterState stateOf(byte value) {
            if (value == 0x55) {
                return PedoVFNotificationCenterStateOn;
            }
            else if (value == (byte)0xAA) {
                return PedoVFNotificationCenterStateOff;
            }
            else if (value == (byte)0x88) {
                return PedoVFNotificationCenterStateSubSwitch;
            }
            else {
                return PedoVFNotificationCenterStateInvalid;
            }
        }

        public byte getValue() {
            return value;
        }
    }

    public enum PedoVFNotificationCenterCallState {
        PedoVFNotificationCenterCallStateOn      ((byte)0x55),
        PedoVFNotificationCenterCallStateOff     ((byte)0xAA),
        PedoVFNotificationCenterCallStateInvalid ((byte)0x00);

        private byte value;

        PedoVFNotificationCenterCallState(byte value) {
            this.value = value;
        }

        /**
         * Same scheme without a sub-switch: 0x55 gives On, (byte)0xAA gives Off, and anything else
         * gives Invalid.
         */
        public static PedoVFNotificationCenterCallState stateOf(byte value) {
            if (value == 0x55) {
                return PedoVFNotificationCenterCallStateOn;
            }
            else if (value == (byte)0xAA) {
                return PedoVFNotificationCenterCallStateOff;
            }
            else {
                return PedoVFNotificationCenterCallStateInvalid;
            }
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Null until setState runs, even though an Invalid constant exists.
     */
    private PedoVFNotificationCenterState state;
    /**
     * Per-source flags, all false on a new instance and stored independently of the overall state.
     */
    private boolean messageOn;
    private boolean emailOn;
    private boolean facebookOn;
    private boolean weiBoOn;
    private boolean twitterOn;
    private boolean weChatOn;
    private boolean qQOn;
    /**
     * Like state, this stays null until its setter runs.
     */
    private PedoVFNotificationCenterCallState callState;
    /**
     * Call delay as a plain int with no unit or range enforced here.
     */
    private int callDelay;

    public int getCallDelay() {
        return callDelay;
    }

    public PedoVFNotificationCenterCallState getCallState() {
        return callState;
    }

    public PedoVFNotificationCenterState getState() {
        return state;
    }

    public boolean isEmailOn() {
        return emailOn;
    }

    public boolean isFacebookOn() {
        return facebookOn;
    }

    public boolean isMessageOn() {
        return messageOn;
    }

    public boolean isTwitterOn() {
        return twitterOn;
    }

    public boolean isWeChatOn() {
        return weChatOn;
    }

    public boolean isWeiBoOn() {
        return weiBoOn;
    }

    public boolean isqQOn() {
        return qQOn;
    }

    public void setCallDelay(int callDelay) {
        this.callDelay = callDelay;
    }

    public void setCallState(PedoVFNotificationCenterCallState callState) {
        this.callState = callState;
    }

    public void setEmailOn(boolean emailOn) {
        this.emailOn = emailOn;
    }

    public void setFacebookOn(boolean facebookOn) {
        this.facebookOn = facebookOn;
    }

    public void setMessageOn(boolean messageOn) {
        this.messageOn = messageOn;
    }

    public void setState(PedoVFNotificationCenterState state) {
        this.state = state;
    }

    public void setTwitterOn(boolean twitterOn) {
        this.twitterOn = twitterOn;
    }

    public void setWeChatOn(boolean weChatOn) {
        this.weChatOn = weChatOn;
    }

    public void setWeiBoOn(boolean weiBoOn) {
        this.weiBoOn = weiBoOn;
    }

    public void setqQOn(boolean qQOn) {
        this.qQOn = qQOn;
    }
}
