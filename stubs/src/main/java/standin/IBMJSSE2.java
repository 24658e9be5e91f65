// Stand-in for the maker's Java runtime provider IBMJSSE2: its IBMX509 trust and key managers are
// the JDK's PKIX and SunX509 ones.
package standin;

public class IBMJSSE2 extends IBMJCE {

	private static final long serialVersionUID = 1L;

	public IBMJSSE2() {
		super("IBMJSSE2");
		delegate("TrustManagerFactory", "IBMX509", "SunJSSE", "PKIX");
		delegate("KeyManagerFactory", "IBMX509", "SunJSSE", "SunX509");
	}
}
