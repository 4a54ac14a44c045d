package com.zallato.reader.model.library.core;

/**
 * A quiz template catalog of the quiz response; only used as a list element type.
 */
public class QuizTemplateCatalog {
}
