package fr.sybenex.bewellconnect.events.questionnaire;

/**
 * Posted on the bus once the questionnaire answers have been sent.
 */
public class QuestionnaireSentEvent {
}
