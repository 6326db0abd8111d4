/*
 * Carries no data; its arrival alone signals that a setting changed.
 */
package app.event;

//used for eventbus: posted when a setting was changed
public class SettingsEvent {

    public SettingsEvent(){
    }
}
