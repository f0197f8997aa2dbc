// Stand-in for the exocr bank-card scanner SDK, which no registry serves: a scanned card. The
// stand-in never scans one.
package exocr.bankcard;

import java.io.Serializable;

/**
 * This class holds no card fields, unlike the SDK's class.
 */
public class EXBankCardInfo implements Serializable {
}
