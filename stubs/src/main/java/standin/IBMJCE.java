// Stand-in for the maker's Java runtime provider IBMJCE: offers the services the code asks it for
// by name and hands each to the JDK provider that has it.
package standin;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

public class IBMJCE extends Provider {

	private static final long serialVersionUID = 1L;

	public IBMJCE() {
		this("IBMJCE");
		// Only these four services exist here; IBMJCE itself also offers digests, signatures and
		// more ciphers.
		delegate("KeyStore", "JKS", "SUN", "JKS");
		delegate("KeyStore", "PKCS12", "SUN", "PKCS12");
		delegate("Cipher", "RSA", "SunJCE", "RSA");
		delegate("KeyFactory", "RSA", "SunRsaSign", "RSA");
	}

	protected IBMJCE(String name) {
		super(name, "1.0", name + " stand-in that hands each service to the JDK's own provider");
	}

	/** Offers type/algorithm, created by the JDK provider jdkProvider as jdkAlgorithm. */
	protected void delegate(String type, String algorithm, String jdkProvider, String jdkAlgorithm) {
		putService(new Service(this, type, algorithm, getClass().getName(), null, null) {
			@Override
			public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
				Provider jdk = Security.getProvider(jdkProvider);
				if (jdk == null || jdk.getService(type, jdkAlgorithm) == null) {
					throw new NoSuchAlgorithmException(jdkProvider + " has no " + type + " " + jdkAlgorithm);
				}
				return jdk.getService(type, jdkAlgorithm).newInstance(parameter);
			}
		});
	}
}
