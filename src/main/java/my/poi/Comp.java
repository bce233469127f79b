/*
 * Bean pairing a code with a name, with a toString that prints both fields for logging.
 */
package my.poi;

/**
 * 编码、名称
 */
public class Comp {
	private String compcode;
	private String compname;

	public String getCompcode() {
		return compcode;
	}

	public void setCompcode(String compcode) {
		this.compcode = compcode;
	}

	public String getCompname() {
		return compname;
	}

	public void setCompname(String compname) {
		this.compname = compname;
	}

	@Override
	public String toString() {
		// Unset fields print as null, as in Comp [compcode=null, compname=null].
		return "Comp [compcode=" + compcode + ", compname=" + compname + "]";
	}
}
