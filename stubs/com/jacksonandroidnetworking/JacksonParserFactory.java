// Stand-in for Fast Android Networking's Jackson parser factory: installed by the app, but no
// request here parses into objects, so it carries nothing.
package com.jacksonandroidnetworking;

import com.androidnetworking.interfaces.Parser;

public class JacksonParserFactory extends Parser.Factory {
}
