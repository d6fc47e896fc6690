// Stand-in for Fast Android Networking's Parser: only the Factory type that setParserFactory takes.
package com.androidnetworking.interfaces;

public interface Parser {

    abstract class Factory {
    }
}
