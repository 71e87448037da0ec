package prideno.fr.bleframework.data.pedometer.pedometerVF;

/**
 *  les fonctions supportées par le prenometre
 */
public class PedometerVFSupportFunction {
    /**
     *  true si le prenometre supporte le HR sinon il retourne false
     */
    private boolean HR;
    /**
     *  true si le prenometre supporte le PSG sinon il retourne false
     */
    private boolean PSG;
    /**
     *  Le nombre d’alarms supportées par le prenometre
     */
    private int alarmCount;

    /**
     *  true si le prenometre supporte l'Appel sinon il retourne false
     */
    private boolean callReminder;
    /**
     * true si le prenometre supporte l’activation de la caméra sur le téléphone(à distance) sinon il
     * retourne false
     */
    private boolean cameraControl;
    /**
     * true si le prenometre supporte le display mode sinon il retourne false
     */
    private boolean displayMode;
    /**
     * true si le prenometre supporte la recherche du téléphone sinon il retourne false
     */
    private boolean findPhone;
    /**
     * true si le prenometre supporte l’alarm lever sinon il retourne false
     */
    private boolean getUpAlarm;
    /**
     * true si le prenometre supporte le contrôle de contrôle de la fréquence cardiaque
     */
    private boolean heartRateMonitoringControl;
    /**
     * true si le prenometre supporte l’alarm médicament sinon il retourne false
     */
    private boolean medicineAlarm;
    /**
     * true si le prenometre supporte le numéro des messages sinon il retourne false
     */
    private boolean messageNumberReminder;
    /**
     * true si le prenometre supporte la lecture de musique(à distance)
     */
    private boolean musicControl;
    /**
     * true si le prenometre supporte le mode no disturb
     */
    private boolean noDisturbMode;
    /**
     * true si le prenometre supporte l'appel automatique sinon il retourne false
     */
    private boolean oneClicCall;
    /**
     * true si le prenometre supporte la restauration de l'habillage d'origine sinon il retourne false
     */
    private boolean oneClicResetting;
    /**
     * true si le prenometre supporte les données en temps réel sinon il retourne false
     */
    private boolean realTimeData;
    /**
     * true si le prenometre supporte la fréquence cardiaque au repos sinon il retourne false
     */
    private boolean restingHeartRate;
    /**
     * true si le prenometre supporte les rappels de sédentarité sinon il retourne false
     */
    private boolean sedentaryReminder;
    /**
     * true si le prenometre supporte Intensité d'un seul mouvement sinon il retourne false
     */
    private boolean singleMovement;
    /**
     * true si le prenometre supporte les mises à jour sinon il retourne false
     */
    private boolean update;
    /**
     * true si le prenometre supporte les alarmes d'entraînement sinon il retourne false
     */
    private boolean workoutAlarm;
    /**
     * true si le prenometre supporte l'alarme de rendez-vous sinon il retourne false
     *
     */
    private boolean appointmentAlarm;
    /**
     * true si le prenometre supporte pédométre sinon il retourne false
     */
    private boolean pedometer;

    /**
     * The flags from here to meetingAlarm carry no description of their own. Like every flag in
     * this class they start false and change only through their setters.
     */
    private boolean findPedometer;

    private boolean wristSense;

    private boolean messageReminder;

    private boolean sleepAlarm;

    private boolean customAlarm;

    /**
     * The call flags callReminder, callNumberReminder and callContactReminder are stored
     * separately. Setting one never implies or changes another.
     */
    private boolean callContactReminder;

    /**
     * The message flags messageReminder, messageNumberReminder, messageContactReminder and
     * messageContentReminder are likewise independent. No hierarchy between them is enforced here.
     */
    private boolean messageContactReminder;

    private boolean emailReminder;
    /**
     * true si le prenometre supporte weChatReminder sinon il retourne false
     */
    private boolean weChatReminder;
    /**
     * true si le prenometre supporte QQReminder sinon il retourne false
     */
    private boolean QQReminder;

    private boolean sinaWeiBoReminder;
    /**
     * true si le prenometre supporte facebookReminder sinon il retourne false
     */
    private boolean facebookReminder;

    private boolean otherReminder;
    /**
     * true si le prenometre supporte la notification center sinon il retourne false
     */
    private boolean notificationCenter;
    /**
     * true si le prenometre supporte twitterReminder sinon il retourne false
     */
    private boolean twitterReminder;

    private boolean callNumberReminder;

    private boolean messageContentReminder;

    private boolean partyAlarm;

    private boolean meetingAlarm;

    /**
     * retourne le nombre d’alarms supportées par le prenometre
     * @return une valeur d’un nombre d’alarms
     */
    public int getAlarmCount() {
        // 0 is also the value before setAlarmCount is called, so this cannot tell "no alarms" from
        // "never set". Negative values are not rejected.
        return alarmCount;
    }

    /**
     * retourne la valeur de isSupportAntiLostReminder
     * @return une valeur booléenne de isSupportAntiLostReminder
     */
    public boolean isSupportAntiLostReminder() {
        // Getters are named isSupportX while setters are named setX. JavaBeans introspection
        // therefore sees read-only "supportX" properties and separate write-only "x" properties,
        // never one read-write pair. Field-based serialisers see the field names instead.
        return antiLostReminder;
    }


    /**
     * Declared below its getter. Instance field order has no effect on access, and the field
     * defaults to false like the others.
     */
    private boolean antiLostReminder;
    /**
     * true si le prenometre supporte l'appointementAlarm sinon il retourne false
     * @return une valeur booléenne de appointementAlarm
     */
    public boolean isSupportAppointmentAlarm() {
        return appointmentAlarm;
    }
    /**
     *  true si le prenometre supporte les noms de contacts d'appel sinon il retourne false
     * @return une valeur booléenne de isSupportCallContactReminder
     */
    public boolean isSupportCallContactReminder() {
        return callContactReminder;
    }
    /**
     * true si le prenometre supporte le numéro d'appel sinon il retourne false
     * @return une valeur booléenne de callNumberReminder
     */
    public boolean isSupportCallNumberReminder() {
        return callNumberReminder;
    }
    /**
     * true si le prenometre supporte l'Appel sinon il retourne false
     * @return une valeur booléenne de callReminder
     */
    public boolean isSupportCallReminder() {
        return callReminder;
    }
    /**
     * true si le prenometre supporte l’activation de la caméra sur le téléphone(à distance) sinon il
     * retourne false
     * @return une valeur booléenne de cameraControl
     */
    public boolean isSupportCameraControl() {
        return cameraControl;
    }
    /**
     *  true si le prenometre supporte l'alarm perssonalisable sinon il retourne false
     * @return une valeur booléenne de isSupportCustomAlarm
     */
    public boolean isSupportCustomAlarm() {
        return customAlarm;
    }
    /**
     * true si le prenometre supporte le display mode sinon il retourne false
     * @return une valeur booléenne de displayMode
     */
    public boolean isSupportDisplayMode() {
        return displayMode;
    }
    /**
     *  true si le prenometre supporte le  les email reminder (EmailReminder) sinon il retourne false
     * @return une valeur booléenne de emailReminder
     */
    public boolean isSupportEmailReminder() {
        return emailReminder;
    }
    /**
     * true si le prenometre supporte  les facebook Reminder sinon il retourne false
     *
     * @return une valeur booléenne de facebookReminder
     */
    public boolean isSupportFacebookReminder() {
        return facebookReminder;
    }
    /**
     *  true si le prenometre supporte trouver le prenometre sinon il retourne false
     * @return une valeur booléenne de FindPedometer
     */
    public boolean isSupportFindPedometer() {
        return findPedometer;
    }
    /**
     * true si le prenometre supporte la recherche du téléphone sinon il retourne false
     * @return une valeur booléenne de findPhone
     */
    public boolean isSupportFindPhone() {
        return findPhone;
    }
    /**
     * true si le prenometre supporte l’alarm lever sinon il retourne false
     * @return une valeur booléenne de getUpAlarm
     */
    public boolean isSupportGetUpAlarm() {
        return getUpAlarm;
    }
    /**
     *  retourne la valeur SupportHR
     * @return valeur d'un SupportHR
     */
    public boolean isSupportHR() {
        // HR, heartRateMonitoringControl and restingHeartRate are three separate flags. A true
        // value in one says nothing about the others.
        return HR;
    }
    /**
     * true si le prenometre supporte le contrôle de contrôle de la fréquence cardiaque
     * @return une valeur booléenne de HeartRateMonitoringControl
     */
    public boolean isSupportHeartRateMonitoringControl() {
        return heartRateMonitoringControl;
    }
    /**
     *  true si le prenometre supporte l’alarm médicament sinon il retourne false
     * @return une valeur booléenne de MedicineAlarm
     */
    public boolean isSupportMedicineAlarm() {
        return medicineAlarm;
    }
    /**
     * true si le prenometre supporte  alarme de réunion  sinon il retourne false
     * @return une valeur booléenne de meetingAlarm
     */
    public boolean isSupportMeetingAlarm() {
        return meetingAlarm;
    }
    /**
     * true  le prenometrea le support des messages incluant des noms de contacts sinon il retourne false
     * @return une valeur booléenne de messageContactReminder
     */
    public boolean isSupportMessageContactReminder() {
        return messageContactReminder;
    }
    /**
     * true  le prenometre supporte le contenu des messages sinon il retourne false
     * @return une valeur booléenne de isSupportMessageContentReminder
     */
    public boolean isSupportMessageContentReminder() {
        return messageContentReminder;
    }
    /**
     * true si le prenometre supporte le numéro des messages sinon il retourne false
     * @return une valeur booléenne de isSupportMessageNumberReminder
     */
    public boolean isSupportMessageNumberReminder() {
        return messageNumberReminder;
    }
    /**
     * true  le prenometre supporte les rappels de messages sinon il retourne false
     * @return une valeur booléenne de isSupportMessageReminder
     */
    public boolean isSupportMessageReminder() {
        // Reads only messageReminder. The number, contact and content variants must be queried on
        // their own getters.
        return messageReminder;
    }
    /**
     * true si le prenometre supporte la lecture de musique(à distance) sinon il retourne false
     * @return une valeur booléenne de musicControl
     */
    public boolean isSupportMusicControl() {
        return musicControl;
    }
    /**
     * true si le prenometre supporte le no disturbe mode sinon il retourne false
     * @return une valeur booléenne de noDisturbeMode
     */
    public boolean isSupportNoDisturbMode() {
        return noDisturbMode;
    }
    /**
     *  true si le prenometre supporte la notification center sinon il retourne false
     * @return une valeur booléenne de NotificationCenter
     */
    public boolean isSupportNotificationCenter() {
        return notificationCenter;
    }
    /**
     * true si le prenometre supporte l'appel automatique sinon il retourne false
     * @return une valeur booléenne de oneClic
     */
    public boolean isSupportOneClicCall() {
        return oneClicCall;
    }
    /**
     * true si le prenometre supporte la restauration de l'habillage d'origine sinon il retourne false
     * @return une valeur booléenne de oneClicResetting
     */
    public boolean isSupportOneClicResetting() {
        return oneClicResetting;
    }
    /**
     *  true si le prenometre supporte les autre reminder sinon il retourne false
     * @return une valeur booléenne de otherReminder
     */
    public boolean isSupportOtherReminder() {
        return otherReminder;
    }
    /**
     *  true si le prenometre supporte le PSG sinon il retourne false
     * @return une valeur booléenne de PSG
     */
    public boolean isSupportPSG() {
        return PSG;
    }
    /**
     *  true si le prenometre supporte l'alarme party sinon il retourne false
     * @return une valeur booléenne de PartyAlarme
     */
    public boolean isSupportPartyAlarm() {
        return partyAlarm;
    }
    /**
     *  true si le prenometre supporte pédométre sinon il retourne false
     * @return une valeur booléenne de pedometer
     */
    public boolean isSupportPedometer() {
        return pedometer;
    }
    /**
     *  true si le prenometre supporte QQReminder sinon il retourne false
     * @return une valeur booléenne de QQReminder
     */
    public boolean isSupportQQReminder() {
        return QQReminder;
    }
    /**
     * true si le prenometre supporte les données en temps réel sinon il retourne false
     * @return une valeur booléenne de realTimeData
     */
    public boolean isSupportRealTimeData() {
        return realTimeData;
    }
    /**
     * true si le prenometre supporte la fréquence cardiaque au repos sinon il retourne false
     * @return une valeur booléenne de RestingHeartRate
     */
    public boolean isSupportRestingHeartRate() {
        return restingHeartRate;
    }
    /**
     * true si le prenometre supporte les rappels de sédentarité sinon il retourne false
     * @return une valeur booléenne de sedentaryReminder
     */
    public boolean isSupportSedentaryReminder() {
        return sedentaryReminder;
    }
    /**
     * true si le prenometre supporte les sina reminder    sinon il retourne false
     * @return une valeur booléenne de sinaWeiBoReminder
     */
    public boolean isSupportSinaWeiBoReminder() {
        return sinaWeiBoReminder;
    }
    /**
     *  true si le prenometre supporte Intensité d'un seul mouvement sinon il retourne false
     * @return une valeur booléenne de singleMovement
     */
    public boolean isSupportSingleMovement() {
        return singleMovement;
    }
    /**
     * true  le prenometre a le support des  sleep Alarme sinon il retourne false
     * @return une valeur booléenne de sleepAlarm
     */
    public boolean isSupportSleepAlarm() {
        return sleepAlarm;
    }
    /**
     * true  le prenometre supporte twitterReminder sinon il retourne false
     * @return une valeur booléenne de twitterReminder
     */
    public boolean isSupportTwitterReminder() {
        return twitterReminder;
    }
    /**
     * true si le prenometre supporte les mises à jour    sinon il retourne false
     * @return une valeur booléenne de Update
     */
    public boolean isSupportUpdate() {
        return update;
    }
    /**
     * true si le prenometre supporte weChatReminder sinon il retourne false
     * @return une valeur booléenne de weChatReminder
     */
    public boolean isSupportWeChatReminder() {
        return weChatReminder;
    }
    /**
     * true  le prenometre suppotre les alarme d'entraimenet sinon il retourne false
     * @return une valeur booléenne de workoutAlarm
     */
    public boolean isSupportWorkoutAlarm() {
        return workoutAlarm;
    }
    /**
     *  true si le prenometre supporte les sense reminder    sinon il retourne false
     * @return une valeur booléenne de WristSense
     */
    public boolean isSupportWristSense() {
        return wristSense;
    }
    /**
     * attribue le nombre d’alarms supportées par le prenometre
     * @param alarmCount valeur à attribuer
     */
    public void setAlarmCount(int alarmCount) {
        // Stored as given with no upper or lower bound.
        this.alarmCount = alarmCount;
    }
    /**
     * attribue la valeur booléenne de la fonction antiLostReminder
     * @param antiLostReminder valeur à attribuer
     */
    public void setAntiLostReminder(boolean antiLostReminder) {
        this.antiLostReminder = antiLostReminder;
    }
    /**
     * attribue la valeur booléenne de la fonction appointmentAlarm
     * @param appointmentAlarm valeur à attribuer
     */
    public void setAppointmentAlarm(boolean appointmentAlarm) {
        this.appointmentAlarm = appointmentAlarm;
    }
    /**
     * attribue la valeur booléenne de la fonction callContactReminder
     * @param callContactReminder valeur à attribuer
     */
    public void setCallContactReminder(boolean callContactReminder) {
        this.callContactReminder = callContactReminder;
    }

    /**
     * Plain assignment like every other setter. No other flag is touched.
     */
    public void setCallNumberReminder(boolean callNumberReminder) {
        this.callNumberReminder = callNumberReminder;
    }
    /**
     * attribue la valeur booléenne de la fonction callReminder
     * @param callReminder valeur à attribuer
     */
    public void setCallReminder(boolean callReminder) {
        this.callReminder = callReminder;
    }
    /**
     * attribue la valeur booléenne de la fonction cameraControl
     * @param cameraControl valeur à attribuer
     */
    public void setCameraControl(boolean cameraControl) {
        this.cameraControl = cameraControl;
    }
    /**
     * attribue la valeur de customAlarm
     * @param customAlarm valeur à attribuer
     */
    public void setCustomAlarm(boolean customAlarm) {
        this.customAlarm = customAlarm;
    }
    /**
     * attribue la valeur booléenne de la fonction displayMode
     * @param displayMode valeur à attribuer
     */
    public void setDisplayMode(boolean displayMode) {
        this.displayMode = displayMode;
    }
    /**
     * attribue la valeur de EmailReminder
     * @param emailReminder valeur à attribuer
     */
    public void setEmailReminder(boolean emailReminder) {
        this.emailReminder = emailReminder;
    }

    public void setFacebookReminder(boolean facebookReminder) {
        this.facebookReminder = facebookReminder;
    }

    /**
     * attribue la valeur de findPedometer
     * @param findPedometer valeur à attribuer
     */
    public void setFindPedometer(boolean findPedometer) {
        this.findPedometer = findPedometer;
    }
    /**
     * attribue la valeur booléenne de la fonction trouver un telphone
     * @param findPhone valeur à attribuer
     */
    public void setFindPhone(boolean findPhone) {
        this.findPhone = findPhone;
    }
    /**
     * attribue la valeur booléenne de la fonction getUpAlarm
     * @param getUpAlarm valeur à attribuer
     */
    public void setGetUpAlarm(boolean getUpAlarm) {
        this.getUpAlarm = getUpAlarm;
    }
    /**
     *  true si le prenometre supporte le HR sinon il retourne false
     * @param HR valeur à attribuer
     */
    public void setHR(boolean HR) {
        this.HR = HR;
    }
    /**
     * true si le prenometre supporte le contrôle de contrôle de la fréquence cardiaque
     *
     * @param heartRateMonitoringControl valeur à attribuer
     */
    public void setHeartRateMonitoringControl(boolean heartRateMonitoringControl) {
        this.heartRateMonitoringControl = heartRateMonitoringControl;
    }
    /**
     * attribue la valeur booléenne de la fonction medicineAlarm
     * @param medicineAlarm valeur à attribuer
     */
    public void setMedicineAlarm(boolean medicineAlarm) {
        this.medicineAlarm = medicineAlarm;
    }

    public void setMeetingAlarm(boolean meetingAlarm) {
        this.meetingAlarm = meetingAlarm;
    }
    /**
     * attribue la valeur de messageContactReminder
     * @param messageContactReminder valeur à attribuer
     */
    public void setMessageContactReminder(boolean messageContactReminder) {
        this.messageContactReminder = messageContactReminder;
    }
    /**
     * attribue la valeur de messageContentReminder
     * @param messageContentReminder valeur à attribuer
     */
    public void setMessageContentReminder(boolean messageContentReminder) {
        this.messageContentReminder = messageContentReminder;
    }
    /**
     * attribue la valeur de messageNumberReminder
     * @param messageNumberReminder valeur à attribuer
     */
    public void setMessageNumberReminder(boolean messageNumberReminder) {
        this.messageNumberReminder = messageNumberReminder;
    }
    /**
     * attribue la valeur booléenne de la fonction setMessageReminder
     * @param isSupportMessageReminder valeur à attribuer
     */
    public void setMessageReminder(boolean isSupportMessageReminder) {
        // The parameter name differs from the field, but the value lands in messageReminder, which
        // isSupportMessageReminder reads.
        this.messageReminder = isSupportMessageReminder;
    }
    /**
     * attribue la valeur booléenne de la fonction musicControl
     * @param  musicControl valeur à attribuer
     */
    public void setMusicControl(boolean musicControl) {
        this.musicControl = musicControl;
    }
    /**
     * attribue la valeur booléenne de la fonction noDisturbMode
     * @param  noDisturbMode valeur à attribuer
     */
    public void setNoDisturbMode(boolean noDisturbMode) {
        this.noDisturbMode = noDisturbMode;
    }
    /**
     * attribue la valeur booléenne de la fonction notificationCenter
     * @param  notificationCenter valeur à attribuer
     */
    public void setNotificationCenter(boolean notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
    /**
     * attribue la valeur booléenne de la fonction l'appel one click
     * @param  oneClicCall valeur à attribuer
     */
    public void setOneClicCall(boolean oneClicCall) {
        this.oneClicCall = oneClicCall;
    }
    /**
     * attribue la valeur booléenne de la fonction l'appel OneClicResetting
     * @param  oneClicResetting valeur à attribuer
     */
    public void setOneClicResetting(boolean oneClicResetting) {
        this.oneClicResetting = oneClicResetting;
    }
    /**
     * attribue la valeur booléenne de la fonction otherReminder
     * @param otherReminder valeur à attribuer
     */
    public void setOtherReminder(boolean otherReminder) {
        this.otherReminder = otherReminder;
    }
    /**
     *  true si le prenometre supporte le PSG sinon il retourne false
     * @param PSG valeur à attribuer
     */
    public void setPSG(boolean PSG) {
        this.PSG = PSG;
    }
    /**
     * attribue la valeur booléenne de la fonction partyAlarm
     * @param partyAlarm valeur à attribuer
     */
    public void setPartyAlarm(boolean partyAlarm) {
        this.partyAlarm = partyAlarm;
    }
    /**
     * attribue la valeur booléenne de la fonction pédométre
     * @param pedometer valeur à attribuer
     */
    public void setPedometer(boolean pedometer) {
        this.pedometer = pedometer;
    }
    /**
     * attribue la valeur booléenne de la fonction QQReminder
     * @param QQReminder valeur à attribuer
     */
    public void setQQReminder(boolean QQReminder) {
        this.QQReminder = QQReminder;
    }
    /**
     * attribue la valeur booléenne de la fonction real time data
     * @param realTimeData valeur à attribuer
     */
    public void setRealTimeData(boolean realTimeData) {
        this.realTimeData = realTimeData;
    }
    /**
     * attribue la valeur booléenne de la fonction restingHearRate
     * @param restingHearRate valeur à attribuer
     */
    public void setRestingHeartRate(boolean restingHearRate) {
        // The parameter name differs from the field, but the value lands in restingHeartRate,
        // which isSupportRestingHeartRate reads.
        this.restingHeartRate = restingHearRate;
    }
    /**
     * attribue la valeur booléenne de la fonction des sedentaryReminder update
     * @param sedentaryReminder valeur à attribuer
     */
    public void setSedentaryReminder(boolean sedentaryReminder) {
        this.sedentaryReminder = sedentaryReminder;
    }
    /**
     * attribue la valeur de sinaWeiBoReminder
     * @param sinaWeiBoReminder valeur à attribuer
     */
    public void setSinaWeiBoReminder(boolean sinaWeiBoReminder) {
        this.sinaWeiBoReminder = sinaWeiBoReminder;
    }
    /**
     * attribue la valeur booléenne de la fonction singleMeovement
     * @param singleMovement valeur à attribuer
     */
    public void setSingleMovement(boolean singleMovement) {
        this.singleMovement = singleMovement;
    }
    /**
     * attribue la valeur à sleep Alarme
     * @param sleepAlarm à attribué
     */
    public void setSleepAlarm(boolean sleepAlarm) {
        this.sleepAlarm = sleepAlarm;
    }
    /**
     * attribue la valeur booléenne de la fonction de twitter reminder
     * @param twitterReminder valeur à attribuer
     */
    public void setTwitterReminder(boolean twitterReminder) {
        this.twitterReminder = twitterReminder;
    }
    /**
     * attribue la valeur booléenne de la fonction des updates
     * @param update valeur à attribuer
     */
    public void setUpdate(boolean update) {
        this.update = update;
    }
    /**
     * attribue la valeur booléenne de la fonction weChatReminder
     * @param weChatReminder valeur à attribuer
     */
    public void setWeChatReminder(boolean weChatReminder) {
        this.weChatReminder = weChatReminder;
    }
    /**
     * attribue la valeur de workoutAlarm
     * @param workoutAlarm valeur à attribuer
     */
    public void setWorkoutAlarm(boolean workoutAlarm) {
        this.workoutAlarm = workoutAlarm;
    }
    /**
     * attribue la valeur booléenne de la fonction des sense reminder
     * @param wristSense valeur à attribuer
     */
    public void setWristSense(boolean wristSense) {
        this.wristSense = wristSense;
    }
}
