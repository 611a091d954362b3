/*
 * Lets a caller have a SavantPlatform's fields filled by injection.
 */
package com.selrono.platform;

public interface PlatformComponent {

    void inject(SavantPlatform savantPlatform);

}
