/*
 * Runs the whole plug-in on the scripted Server and checks the exact text it prints and the
 * config.yml it writes. run clears the static economy, feeds the script to a Server rooted in the
 * test's temporary folder, and returns all output once input ends. Expected strings hold the §
 * codes that & codes turn into.
 */
package me.cymetra.nicknamerplus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NicknamerPlusTest
{
    /**
     * BOBBY reads as reset, the default prefix &7~, reset, &aBobby, reset, the empty suffix and a
     * final reset, with each & turned into §.
     */
    static final String NICKED = "join Bob\nop Bob\ncmd Bob nickname &aBobby\n";
    static final String BOBBY = "§r§7~§r§aBobby§r§r";

    @TempDir
    Path dir;

    // Runs the stand-in server on console lines; the line "edit" changes the prefix in config.yml.
    String run(boolean vault, String lines) throws Exception
    {
        Path config = dir.resolve("NicknamerPlus/config.yml");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // econ is static, so a Vault economy from an earlier run would otherwise carry over.
        NicknamerPlus.econ = null;
        new Server(dir.toFile(), vault, new PrintStream(out, true, StandardCharsets.UTF_8)).run(new BufferedReader(new StringReader(lines))
        {
            @Override
            public String readLine() throws IOException
            {
                String line = super.readLine();
                // Consumed here: the following line is returned instead, so the server never
                // receives edit.
                if("edit".equals(line))
                {
                    Files.writeString(config, Files.readString(config).replace("&7~", "&6*"));
                    line = super.readLine();
                }
                return line;
            }
        });
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void startWritesDefaultsAndReloadRefreshesOnlinePlayers() throws Exception
    {
        String out = run(false, NICKED + "edit\nreload\nlist");
        assertTrue(Files.readString(dir.resolve("NicknamerPlus/config.yml")).startsWith("nickname-prefix: '&6*'\nnickname-suffix: ''\nnickname-limit: 16\nCost: 100\n"));
        // reload re-enables the plug-in, and Bob's names pick up &6* without rejoining.
        assertTrue(out.endsWith("Nickname set!\nBob | §r§6*§r§aBobby§r§r | §r§6*§r§aBobby§r§r\n"), out);
    }

    @Test
    void joinDecoratesOnlyANicknameOtherThanTheAccountName() throws Exception
    {
        // Bob rejoins with his saved nickname; renaming him to Bob leaves all three names plain.
        String out = run(false, "join Ann\n" + NICKED + "quit Bob\njoin Bob\nop Bob\ncmd Bob nickname Bob\nlist");
        assertTrue(out.startsWith("Ann joined the game\n"), out);
        assertTrue(out.endsWith(BOBBY + " joined the game\n[to Bob] §aNickname set!\nAnn | Ann | Ann\nBob | Bob | Bob\n"), out);
    }

    @Test
    void deathShowsNickname() throws Exception
    {
        // A trailing word fires the event with a null message, which has to stay null.
        assertTrue(run(false, NICKED + "die Bob -\ndie Bob").endsWith("null\n" + BOBBY + " died\n"));
    }

    @Test
    void chatShowsNickname() throws Exception
    {
        assertTrue(run(false, NICKED + "chat Bob hi there").endsWith("<" + BOBBY + "> hi there\n"));
    }

    @Test
    void nicknameChecksPermissionLengthAndPayment() throws Exception
    {
        // Limits: with &a left out, Bobby the Greatest has 18 characters, over 16, and Bobby the
        // Great has 15, though its raw text has 17. It costs 100, so it fails with no money and
        // leaves 50 of 150.
        String out = run(true, "join Bob\ncmd Bob nickname Bobby\nperm Bob nicknamer.nickname\ncmd Bob nickname &aBobby the Greatest\n"
                + "cmd Bob nickname &aBobby the Great\nlist\ngive Bob 150\ncmd Bob nickname &aBobby the Great\ngive Bob 0\nlist\n"
                + "cmd console nickname Bobby\ncmd Bob nickname");
        assertTrue(out.contains("\n[to Bob] §cYou don't have permission to do that!\n"
                + "[to Bob] §cThat nickname exceeds the maximum nickname character count!\n[to Bob] §cAn error occured: "), out);
        assertTrue(out.contains("Bob | Bob | Bob\nBob has 150.0\n[to Bob] §aNickname set!\nBob has 50.0\nBob | §r§7~§r§aBobby the Great§r§r"), out);
        assertTrue(out.endsWith("[to console] §cYou must be a player to do that!\n[to Bob] §cIncorrect usage! Try /nickname reload or /nickname <nickname>\n"), out);
    }

    @Test
    void reloadCommandNeedsPermissionAndRereadsConfig() throws Exception
    {
        // The first reload is refused; the permitted one rereads the edited file, so Bob's chat
        // shows &6*.
        String out = run(false, NICKED + "join Ann\ncmd Ann nickname reload\nperm Ann nicknamer.reload\nedit\ncmd Ann nickname reload\nchat Bob hi");
        assertTrue(out.endsWith("[to Ann] §cYou don't have permission to do that!\n[to Ann] §aConfig reloaded!\n<§r§6*§r§aBobby§r§r> hi\n"), out);
    }

    @Test
    void quitShowsNicknameThatIsKeptAfterStopAndStart() throws Exception
    {
        assertTrue(run(false, NICKED + "quit Bob").endsWith(BOBBY + " left the game\n"));
        // Both runs share the temporary folder, so Bob's nickname comes back from the saved
        // config.yml.
        assertTrue(run(false, "join Bob -\nquit Bob -\njoin Bob").endsWith("null\nnull\n" + BOBBY + " joined the game\n"));
    }
}
