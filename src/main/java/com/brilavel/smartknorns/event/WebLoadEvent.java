/*
 * Carries one public url string, which stays null unless passed in.
 */
package com.brilavel.smartknorns.event;

public class WebLoadEvent {
    public String url;

    public WebLoadEvent() {
    }

    public WebLoadEvent(String url) {
        this.url = url;
    }
}
