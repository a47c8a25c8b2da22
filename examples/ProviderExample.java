/*
 * Registers the card provider, prints its name, version, info and each service's type, algorithm
 * and class, then fills one 16-byte array from the provider's CCARandom SecureRandom twice,
 * printing it in hex each time; the second draw comes after the ibm.hwrandom.useicsfcache property
 * is set.
 */
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.HexFormat;

import com.ibm.crypto.hdwrCCA.provider.IBMJCECCA;

/** Adds the provider, prints its name, version and services, and random bytes from the card. */
public class ProviderExample {

    public static void main(String[] args) throws Exception {
        Provider provider = new IBMJCECCA();
        Security.addProvider(provider);
        System.out.println(provider.getName() + " " + provider.getVersionStr() + ": " + provider.getInfo());
        for (Provider.Service service : provider.getServices()) {
            System.out.println("  " + service.getType() + " " + service.getAlgorithm() + " -> " + service.getClassName());
        }

        byte[] bytes = new byte[16];
        // The look-up by the name IBMJCECCA works only because of the addProvider call above.
        SecureRandom.getInstance("CCARandom", "IBMJCECCA").nextBytes(bytes);
        System.out.println("random:        " + HexFormat.of().formatHex(bytes));

        System.setProperty("ibm.hwrandom.useicsfcache", "true");
        SecureRandom.getInstance("CCARandom", new IBMJCECCA()).nextBytes(bytes);
        System.out.println("cached random: " + HexFormat.of().formatHex(bytes));
    }
}
