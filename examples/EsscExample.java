/*
 * Tries the library against an ESSC service at HOST PORT, on a short connection: encrypts a text
 * with E172 and decrypts it with E173, then signs it with E170 and verifies the sign with E171.
 *
 *   mvn -q -DskipTests package dependency:copy-dependencies
 *   java -cp "target/classes:target/dependency/*" examples/EsscExample.java HOST PORT
 */

import java.math.BigInteger;
import java.util.Arrays;

import com.dalrevex.essc.TUnionTransInfo;
import com.dalrevex.essc.UnionEsscAPI;

public class EsscExample {

	public static void main(String[] args) throws Exception {
		UnionEsscAPI api = new UnionEsscAPI(Arrays.asList(args[0]), Arrays.asList(Integer.valueOf(args[1])), 5,
				"TEST", "ATM");
		String keyName = "example.rsa";
		String text = "hello ESSC";
		String data = String.format("%X", new BigInteger(1, text.getBytes("UTF-8")));

		String cipherData = check(api.unionAPIServiceE172(1, keyName, "", "", "", "1", data)).getCipherData();
		System.out.println("E172 cipherData: " + cipherData);
		String plainData = check(api.unionAPIServiceE173(keyName, cipherData.length() + "", 0, "RSA", "1", cipherData))
				.getPlainData();
		System.out.println("E173 plain text: " + new String(new BigInteger(plainData, 16).toByteArray(), "UTF-8"));

		String sign = check(api.unionAPIServiceE170(keyName, 1, "03", "user", data)).getSign();
		System.out.println("E170 sign: " + sign);
		TUnionTransInfo verify = api.unionAPIServiceE171(1, keyName, "", "", "1", "03", "user", data, sign);
		System.out.println("E171 verify: isSuccess " + verify.getIsSuccess() + ", " + verify.getResponseCode() + " "
				+ verify.getResponseRemark());
	}

	private static com.dalrevex.bean.Body check(TUnionTransInfo info) {
		if (info.getIsSuccess() != 1) {
			System.out.println("failed: " + info.getResponseCode() + " " + info.getResponseRemark() + " " + info.getLog());
			System.exit(1);
		}
		return info.getReturnBody();
	}
}
