// Stand-in for the marketing SDK's variable parser: with no server, each @Variable field keeps its own value.
package com.leanplum.annotations;

public class Parser {

    public static void parseVariables(Object... instances) {
    }
}
