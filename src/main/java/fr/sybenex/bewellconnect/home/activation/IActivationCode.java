package fr.sybenex.bewellconnect.home.activation;

import io.reactivex.Single;

/**
 * Checks an activation code. data tells whether the code was accepted; message says why when it
 * was not.
 */
public interface IActivationCode {

    Single<Result> fetch(String code);

    final class Result {

        public boolean data;

        public String message;

    }
}
