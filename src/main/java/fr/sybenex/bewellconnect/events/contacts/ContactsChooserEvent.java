package fr.sybenex.bewellconnect.events.contacts;

/**
 * Posted on the bus when the contacts chosen in the contacts chooser change.
 */
public class ContactsChooserEvent {
}
