package app.billing;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's data against its signature with the app's Base64 RSA public key. A key or
 * signature that cannot be decoded throws, and GooglePlayBilling counts that as invalid.
 */
public class SignatureVerifier {

  public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
      throws Exception {
    PublicKey key = KeyFactory.getInstance("RSA")
        .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
    Signature verifier = Signature.getInstance("SHA1withRSA");
    verifier.initVerify(key);
    verifier.update(signedData.getBytes("UTF-8"));
    return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
  }
}
