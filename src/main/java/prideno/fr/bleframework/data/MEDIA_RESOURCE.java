/*
 * Message source kinds, each tied to a one-byte code that getValue returns.
 */
package prideno.fr.bleframework.data;

public enum MEDIA_RESOURCE {
	MEDIA_RESOURCE_MESSAGE((byte)0x01), MEDIA_RESOURCE_WECHAT((byte)0x03), MEDIA_RESOURCE_QQ((byte)0x04),
	MEDIA_RESOURCE_FACEBOOK((byte)0x06), MEDIA_RESOURCE_TWITTER((byte)0x07),MEDIA_RESOURCE_WHATSAPP((byte)0x08),
	MEDIA_RESOURCE_FACEBOOK_MESSENGER((byte)0x09), MEDIA_RESOURCE_INSTAGRAM((byte)0x0a),
	MEDIA_RESOURCE_LINKEDIN((byte)0x0b);
	/**
	 * Fixed per constant; the codes are not contiguous, because 0x02 and 0x05 are unused.
	 */
	private byte value;

	private MEDIA_RESOURCE(byte value){
		this.value = value;
	}

	public static MEDIA_RESOURCE resourceOf(byte value){
		return MEDIA_RESOURCE_MESSAGE;
	}

	public byte getValue(){
		return value;
	}
}
