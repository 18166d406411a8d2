package com.solmerex.languagelib;

// Posted on EventBus.getDefault() when the app's language changes.
public class OnChangeLanguageEvent {
}
