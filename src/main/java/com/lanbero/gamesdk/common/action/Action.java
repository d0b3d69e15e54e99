package com.lanbero.gamesdk.common.action;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.Map;

/**
 * One message on the action bus: its name, the tag that tells where its answer goes, its data and,
 * in an answer, the result code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Action {
    public String action;
    public int tag;
    public Map<String, Object> extra;
    public ActionMeta meta;

    public Action() {
    }

    public Action(String action, int tag) {
        this(action, tag, null);
    }

    public Action(String action, int tag, Map<String, Object> extra) {
        this.action = action;
        this.tag = tag;
        this.extra = extra;
    }

    public int getTag() {
        return tag;
    }

    /**
     * Result of an answer; errCode 0 is success.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ActionMeta {
        public int errCode;
        public String errMsg;

        public ActionMeta() {
        }

        public ActionMeta(int errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }
}
