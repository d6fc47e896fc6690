/*
 * Screen actions a host context must supply; StatusBar casts its context to this type.
 */
package com.zalmerio.zero2hero.view.game;

public interface StatusBarController {
    void showCharacterStatus();

    void showMenu();

    void showPurchases();

    void showModifiersTable(String key);

    void showModifiersTableIfAble(String key);

}
