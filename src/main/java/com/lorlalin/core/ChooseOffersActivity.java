package com.lorlalin.core;

/**
 * Declares no members and extends no activity base class, so it cannot be launched as a screen.
 */
public class ChooseOffersActivity {
}
