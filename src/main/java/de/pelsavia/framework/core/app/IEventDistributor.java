/*
 * Contract for passing one of a fixed set of events, or free-form data, to the parts of a view;
 * what each event does is up to the implementations.
 */
package de.pelsavia.framework.core.app;

/**
 * Verteilt App-Ereignisse an die Teile einer Ansicht.
 */
public interface IEventDistributor {

    enum Event {
        ContentLoaded,
        InspectCookieState,
        LocationPermissionGranted,
        LoggedIn,
        LoggedOut,
        OpenLocateSelector,
        OverflowTriggered,
        PullToRefreshDisable,
        PullToRefreshEnable,
        TriggerHtmlNavigation
    }

    void triggerEvent(Event event);

    void notify(Object... data);
}
