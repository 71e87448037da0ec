/*
 * Empty type that SessionController.attachView accepts as its view.
 */
package fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion;

interface SessionView {

}
