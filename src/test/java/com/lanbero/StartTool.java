package com.lanbero;

import com.lanbero.gamesdk.SDKBridge;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * README's start command: the game under Robolectric with the server stand-in; each line of the
 * file named by -Dmessages is handed to SDKBridge.receiveMsgFromHSDK as the JS engine does, and
 * every script sent back to JS is printed (by the engine stand-in).
 */
public class StartTool extends SdkTestBase {

    @Test
    public void run() throws Exception {
        String file = System.getProperty("messages", "examples/messages.jsonl");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println(">> " + line);
            int before = scripts.size();
            SDKBridge.receiveMsgFromHSDK(line);
            waitUntil(() -> scripts.size() > before);
            int seen;
            do {
                seen = scripts.size();
                idle();
                idle();
            } while (scripts.size() > seen);
        }
    }
}
