package fr.sybenex.bewellconnect.events.contacts;

/**
 * A contact was checked or unchecked in the chooser's list; the chooser's ContactsChooserEvent
 * subscriber receives it.
 */
public class ContactSelectionChangedEvent extends ContactsChooserEvent {
}
