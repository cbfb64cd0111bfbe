/*
 * Contract for panels that show a chosen array's details and hide.
 */
package com.mibevan.vcenter2.arrayhome.client;

import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;

interface ContextPanel {
    public void display(ArrayInfo selectedArray);

    public void hide();
}
