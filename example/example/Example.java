package example;

import com.obbetra.LicenseException;
import com.obbetra.Sdk;

/** A caller's start: prints the SDK version, then initializes the SDK with the licence key given. */
public class Example {
    public static void main(String[] args) throws Exception {
        System.out.println("SDK version: " + Sdk.getVersion());
        try {
            // Without an argument the call still runs, so a missing key reaches initialize instead
            // of failing here.
            Sdk.initialize(args.length > 0 ? args[0] : "");
            System.out.println("Licence accepted.");
        } catch (LicenseException e) {
            System.out.println("Licence refused: " + e.getMessage());
        }
    }
}
