/*
 * Delivers an email validation result: a validity flag, the email and a message.
 */
package com.lorlalin.core.managers.handlers;

public interface EmailValidationHandler {
        void onEmailValidated(boolean validety, String email, String message);

}
