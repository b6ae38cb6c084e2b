/*
 * Shows an update prompt; the given IUpdateAgent carries the info and the available choices.
 */
package com.taltanix.daijia.driver.didadaijia.update;

public interface IUpdatePrompter {
    void prompt(IUpdateAgent agent);
}
