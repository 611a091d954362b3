/*
 * Holds integer identifiers for two account-type string resources.
 */
package com.selrono.control;

public final class R$string {
  public static final int system_account_type = 2131888340;
  public static final int user_account_type = 2131888454;
}
