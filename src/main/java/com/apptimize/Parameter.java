package com.apptimize;

/** A kind of metadata node that visitors know; the metadata this SDK reads carries none. */
class Parameter {
}
