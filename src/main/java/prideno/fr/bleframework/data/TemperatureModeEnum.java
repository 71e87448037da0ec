/*
 * Temperature measurement modes, each with a numeric code.
 */
package prideno.fr.bleframework.data;

public enum TemperatureModeEnum {
	
	ADULT(1),
	CHILD(2),
	OBJECT(3),
	NA(Integer.MAX_VALUE);
	
  private int mode;
  
  TemperatureModeEnum(int mode) {
  	this.mode = mode;
  }
  
	/**
	 * Scans values() in order; a code that matches no constant gives NA.
	 */
	public TemperatureModeEnum modeOf(int mode){
		for (TemperatureModeEnum m : TemperatureModeEnum.values()) {
			if (m.mode == mode) {
				return m;
			}
		}
		return NA;
	}
}
