/*
 * Stand-in for the Ludo game server (not part of this product): a small in-memory HTTP server
 * written from the client's side of the protocol (ServerConnection and its reply handlers). It
 * keeps users, games, their players and a numbered inbox per user, and answers from that state.
 *
 *   java stubs/GameServer.java [port]          (default 8765; the game reaches it through its
 *                                               JVM's HTTP proxy setting)
 *
 * Every request is a POST of one line "COMMAND=f1 f2 ...", fields URL-encoded and separated by
 * one space. A reply is "STATUS f1 f2 ... " (a space after the last field); several replies in one
 * body end each with "####". The client drops bodies shorter than 10 characters. The requester's
 * queued events ride along with every reply; CHECKINBOX=user index returns the events after that
 * index, and the header lastCommandIndex carries the index of the last event sent.
 * Operator hook: GET /push?user=NAME&event=TEXT queues TEXT (for example SESSIONEXPIRE or
 * LOGGED_ELSE_WHERE) for that user.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

public class GameServer {
    static final int INITIATED = 1, IN_PROGRESS = 2, SAVED = 3, RESUMED = 4, COMPLETED = 5, TERMINATED = 6;

    static final class Seat {
        final String name;
        final int colour;
        final int[] positions = { -1, -1, -1, -1 };
        final int[] states = new int[4];
        Seat(String name, int colour) { this.name = name; this.colour = colour; }
        boolean finished() { for (int p : positions) if (p != 57) return false; return true; }
    }

    static final class Game {
        final String id, name, owner, date;
        int state = INITIATED, turnColour, winnerColour = -1;
        final List<Seat> seats = new ArrayList<>();
        final Set<String> kicked = new HashSet<>(), left = new HashSet<>(), waiting = new HashSet<>(), rejoined = new HashSet<>();
        Game(String id, String name, String owner, String date) { this.id = id; this.name = name; this.owner = owner; this.date = date; }
        Seat seat(String player) { for (Seat s : seats) if (s.name.equalsIgnoreCase(player)) return s; return null; }
        boolean active(Seat s) { return !kicked.contains(s.name) && !left.contains(s.name) && !s.finished(); }
    }

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, List<String>> inbox = new HashMap<>();
    private final Map<String, Integer> delivered = new HashMap<>();
    private final Map<String, Long> lastSeen = new HashMap<>();
    private final Map<String, Game> games = new LinkedHashMap<>();
    private int nextGameId = 100;
    private final long sessionMillis;
    private final String latestVersion, updateUrl;
    private HttpServer http;

    public GameServer(long sessionMillis, String latestVersion, String updateUrl) {
        this.sessionMillis = sessionMillis;
        this.latestVersion = latestVersion;
        this.updateUrl = updateUrl;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        GameServer server = new GameServer(Long.getLong("session.minutes", 30) * 60000L,
                System.getProperty("latest.version"), System.getProperty("update.url", "http://127.0.0.1/ludo.jad"));
        System.out.println("game server stand-in on 127.0.0.1:" + server.start(port));
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() { http.stop(0); }

    private void handle(HttpExchange ex) throws IOException {
        String body, header = "-1";
        synchronized (this) {
            if (ex.getRequestMethod().equals("GET") && ex.getRequestURI().getPath().endsWith("/push")) {
                Map<String, String> q = new HashMap<>();
                for (String kv : ex.getRequestURI().getRawQuery().split("&")) {
                    String[] p = kv.split("=", 2);
                    q.put(p[0], URLDecoder.decode(p[1], StandardCharsets.UTF_8));
                }
                push(q.get("user"), q.get("event"));
                body = "queued " + q.get("event");
            } else {
                String line = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).trim();
                String user = userOf(line);
                body = answer(line, user, ex.getRequestHeaders().getFirst("ver"));
                if (user != null && !line.startsWith("CHECKINBOX=") && inbox.containsKey(user)) body = withEvents(body, user, delivered.getOrDefault(user, 0));
                if (user != null && inbox.containsKey(user)) header = String.valueOf(inbox.get(user).size());
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        ex.getResponseHeaders().set("lastCommandIndex", header);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /** Queues an event for a user's inbox. */
    public synchronized void push(String user, String event) {
        inbox.computeIfAbsent(user, u -> new ArrayList<>()).add(event.endsWith(" ") ? event : event + " ");
    }

    private String withEvents(String reply, String user, int after) {
        String body = (reply.endsWith("####") ? reply : reply + "####") + events(user, after);
        return body.length() < 10 ? body + "          " : body;
    }

    /** The user's events after the given index, each ending with "####"; they count as delivered. */
    private String events(String user, int after) {
        List<String> events = inbox.get(user);
        StringBuilder sb = new StringBuilder();
        for (int i = after; i < events.size(); i++) sb.append(events.get(i)).append("####");
        delivered.put(user, Math.max(delivered.getOrDefault(user, 0), events.size()));
        return sb.toString();
    }

    private static String[] fields(String line) {
        int eq = line.indexOf('=');
        String rest = eq < 0 ? "" : line.substring(eq + 1).trim();
        if (rest.isEmpty()) return new String[0];
        String[] f = rest.split(" ");
        for (int i = 0; i < f.length; i++) f[i] = URLDecoder.decode(f[i], StandardCharsets.UTF_8);
        return f;
    }

    /** The player a request comes from, for the events that ride along with its reply. */
    private String userOf(String line) {
        String cmd = line.substring(0, Math.max(0, line.indexOf('=')));
        String[] f = fields(line);
        switch (cmd) {
            case "LOGINPLAYER": case "REGISTERUSER": case "GETAVAILABLEGAMES": case "MYGAMES": case "MYCLOSEDGAMES":
            case "REQUESTNEWGAME": case "CHECKINBOX": case "GAMECLOSED": case "USERLEFT":
                return f.length > 0 ? f[0] : null;
            case "JOINGAME": case "JOINARESUMEDGAME": case "GAMEALLOWED": case "GAMENOTALLOWED": case "UPDATEGAMESTATUS":
            case "POSTSCORE": case "POSTMOVES": case "SAVEGAME": case "PROCESSGAMESAVE":
                return f.length > 1 ? f[1] : null;
            case "KICKOUT":
                Game g = f.length > 0 ? games.get(f[0]) : null;
                return g == null ? null : g.owner;
            default:
                return null;
        }
    }

    private String answer(String line, String user, String version) {
        String cmd = line.substring(0, Math.max(0, line.indexOf('=')));
        String[] f = fields(line);
        if (user != null && !cmd.equals("LOGINPLAYER") && !cmd.equals("REGISTERUSER") && lastSeen.containsKey(user)
                && System.currentTimeMillis() - lastSeen.get(user) > sessionMillis) {
            lastSeen.remove(user);
            return "SESSIONEXPIRE x ";
        }
        if (user != null && lastSeen.containsKey(user)) lastSeen.put(user, System.currentTimeMillis());
        try {
            switch (cmd) {
                case "REGISTERUSER": return register(f);
                case "LOGINPLAYER": return login(f, version);
                case "CHECKINBOX": return checkInbox(f);
                case "REQUESTNEWGAME": return newGame(f);
                case "GETAVAILABLEGAMES": return availableGames();
                case "MYGAMES": return myGames("MYGAMES", f[0], false);
                case "MYCLOSEDGAMES": return myGames("MYCLOSEDGAMES", f[0], true);
                case "JOINGAME": return join(f);
                case "GAMEALLOWED": return allow(f);
                case "GAMENOTALLOWED": return deny(f);
                case "POSTSCORE": return postScore(f);
                case "POSTMOVES": return postMoves(f);
                case "SAVEGAME": return "SAVEGAME " + f[0] + " " + f[1] + " ";
                case "PROCESSGAMESAVE": return processSave(f);
                case "UPDATEGAMESTATUS": return updateStatus(f);
                case "JOINARESUMEDGAME": return rejoin(f);
                case "GAMECLOSED": return close(f);
                case "USERLEFT": return leave(f);
                case "KICKOUT": return kick(f);
                default: return "UNKNOWN " + cmd + " ";
            }
        } catch (RuntimeException e) {
            return "ERROR bad request ";
        }
    }

    private String register(String[] f) {
        if (f.length < 4 || f[0].isEmpty() || f[1].isEmpty()) return "REGISTERATIONRESPONSE 0 missing-fields ";
        if (passwords.containsKey(f[0].toLowerCase())) return "REGISTERATIONRESPONSE 2 " + f[0] + " ";
        passwords.put(f[0].toLowerCase(), f[1]);
        startSession(f[0]);
        return "REGISTERATIONRESPONSE 1 " + f[0] + " ";
    }

    private String login(String[] f, String version) {
        String expected = passwords.get(f[0].toLowerCase());
        if (f.length < 2 || expected == null || !expected.equals(f[1])) return "LOGINRESPONSE 0 invalid ";
        startSession(f[0]);
        String reply = "LOGINRESPONSE 1 " + f[0] + " ";
        if (latestVersion != null && version != null && !version.isEmpty() && version.compareTo(latestVersion) < 0)
            reply += "####APP_UPDATE " + updateUrl + " ####";
        return reply;
    }

    /** A new login starts a fresh inbox: the client counts from 0 again. */
    private void startSession(String user) {
        inbox.put(user, new ArrayList<>());
        delivered.put(user, 0);
        lastSeen.put(user, System.currentTimeMillis());
    }

    private String checkInbox(String[] f) {
        int after = f.length > 1 ? Integer.parseInt(f[1]) : 0;
        if (!inbox.containsKey(f[0]) || inbox.get(f[0]).size() <= after) return "INBOXEMPTY nothing ";
        return events(f[0], after);
    }

    private String newGame(String[] f) {
        String id = "G" + (nextGameId++);
        Game g = new Game(id, f[1], f[0], new SimpleDateFormat("dd.MMM.yyyy.HH:mm").format(new Date()));
        int colour = Integer.parseInt(f[2]);
        g.seats.add(new Seat(f[0], colour));
        g.turnColour = colour;
        games.put(id, g);
        return "NEWGAMESTARTED " + id + " " + f[0] + " " + colour + " ";
    }

    private String availableGames() {
        List<Game> open = new ArrayList<>();
        for (Game g : games.values()) if (g.state == INITIATED || g.state == TERMINATED) open.add(g);
        StringBuilder sb = new StringBuilder("GETAVAILABLEGAMES " + open.size() + " x ");
        for (Game g : open) {
            sb.append(g.id).append(' ').append(g.name).append(' ').append(g.owner).append(' ').append(g.state).append(' ')
              .append(g.date).append(' ').append(g.seats.size()).append(' ');
            for (Seat s : g.seats) sb.append(s.name).append(' ').append(s.colour).append(' ').append(s.name.equals(g.owner) ? "Y " : "N ");
            sb.append("x ");
        }
        return sb.toString();
    }

    private String myGames(String status, String user, boolean closed) {
        List<Game> list = new ArrayList<>();
        for (Game g : games.values()) {
            boolean isClosed = g.state == COMPLETED || g.state == TERMINATED;
            if (isClosed == closed && (closed || g.seat(user) != null)) list.add(g);
        }
        if (list.size() > 10) list = list.subList(list.size() - 10, list.size());
        StringBuilder sb = new StringBuilder(status + " " + list.size() + " x ");
        for (Game g : list) {
            sb.append(g.owner).append(' ').append(g.id).append(' ').append(g.name).append(' ').append(g.state).append(' ')
              .append(g.date).append(" x ");
            if (g.state == COMPLETED) {
                Seat w = null;
                for (Seat s : g.seats) if (s.colour == g.winnerColour) w = s;
                sb.append(w == null ? "-" : w.name).append(' ').append(g.winnerColour).append(' ');
            }
            sb.append(g.seats.size()).append(' ');
            for (Seat s : g.seats)
                sb.append(s.name).append(' ').append(s.colour).append(' ').append(s.name.equals(g.owner) ? "Y " : "N ")
                  .append(s.colour == g.winnerColour ? 1 : (g.left.contains(s.name) || g.kicked.contains(s.name) ? 2 : 0)).append(' ');
            sb.append("x ");
        }
        return sb.toString();
    }

    private Game game(String id) {
        Game g = games.get(id);
        if (g == null) throw new IllegalArgumentException(id);
        return g;
    }

    private String join(String[] f) {
        Game g = game(f[0]);
        String joiner = f[1];
        if (g.kicked.contains(joiner)) return "ALREADYKICKEDOUT 1 ";
        if (g.left.contains(joiner)) return "ALREADYKICKEDOUT 0 ";
        if (g.state != INITIATED || g.seats.size() >= 4) return "GAMENOTALLOWED " + g.id + " " + g.owner + " " + joiner + " ";
        g.waiting.add(joiner);
        push(g.owner, "JOINGAME " + g.id + " " + joiner);
        return "JOINREQUESTSENT " + g.id + " " + joiner + " ";
    }

    private String allow(String[] f) {
        Game g = game(f[0]);
        String joiner = f[3];
        g.waiting.remove(joiner);
        if (g.seat(joiner) == null) g.seats.add(new Seat(joiner, Integer.parseInt(f[4])));
        Seat host = g.seat(g.owner);
        StringBuilder sb = new StringBuilder("GAMEALLOWED " + g.id + " 0 " + host.colour + " " + host.name);
        for (Seat s : g.seats) if (s != host) sb.append(' ').append(s.colour).append(' ').append(s.name);
        for (Seat s : g.seats) if (s != host) push(s.name, sb.toString());
        return "ALLOWED " + g.id + " " + joiner + " ";
    }

    private String deny(String[] f) {
        Game g = game(f[0]);
        g.waiting.remove(f[2]);
        push(f[2], "GAMENOTALLOWED " + g.id + " " + f[1] + " " + f[2]);
        return "DENIED " + g.id + " " + f[2] + " ";
    }

    private void toOthers(Game g, String sender, String event) {
        for (Seat s : g.seats)
            if (!s.name.equalsIgnoreCase(sender) && !g.left.contains(s.name) && !g.kicked.contains(s.name)) push(s.name, event);
    }

    private String postScore(String[] f) {
        Game g = game(f[0]);
        if (g.state == INITIATED || g.state == RESUMED) g.state = IN_PROGRESS;
        toOthers(g, f[1], "POSTSCORE " + String.join(" ", f));
        return "SCORERECEIVED " + f[0] + " ";
    }

    private String postMoves(String[] f) {
        Game g = game(f[0]);
        if (g.state == INITIATED || g.state == RESUMED) g.state = IN_PROGRESS;
        Seat mover = g.seat(f[1]);
        for (int i = 0; i < 4; i++) {
            mover.positions[i] = Integer.parseInt(f[4 + i]);
            mover.states[i] = mover.positions[i] == -1 ? 0 : mover.positions[i] == 57 ? 6 : mover.positions[i] > 50 ? 3 : 5;
        }
        if (mover.finished() && g.winnerColour == -1) { g.winnerColour = mover.colour; g.state = COMPLETED; }
        int next = mover.colour;
        if (Integer.parseInt(f[8]) == -1) next = nextColour(g, mover.colour);
        g.turnColour = next;
        String event = "GAMESTATEUPDATED " + f[0] + " " + f[1] + " " + f[2] + " " + f[3] + " " + f[4] + " " + f[5] + " " + f[6] + " " + f[7] + " " + next;
        toOthers(g, f[1], event);
        return event + " ";
    }

    /** Turn order: colour + 1 mod 4, skipping empty colours and players who are out. */
    private static int nextColour(Game g, int colour) {
        for (int step = 1; step <= 4; step++) {
            int c = (colour + step) % 4;
            for (Seat s : g.seats) if (s.colour == c && g.active(s)) return c;
        }
        return colour;
    }

    private String processSave(String[] f) {
        Game g = game(f[0]);
        int n = Integer.parseInt(f[2]);
        for (int p = 0, k = 3; p < n; p++) {
            Seat s = g.seat(f[k]);
            k += 2;
            for (int i = 0; i < 4; i++) { s.positions[i] = Integer.parseInt(f[k++]); s.states[i] = Integer.parseInt(f[k++]); }
        }
        g.state = SAVED;
        g.rejoined.clear();
        toOthers(g, f[1], "PROCESSGAMESAVE " + g.id + " saved");
        return "PROCESSGAMESAVE " + g.id + " saved ";
    }

    private String updateStatus(String[] f) {
        Game g = game(f[0]);
        if (!g.owner.equalsIgnoreCase(f[1]) || g.state != SAVED) return "UPDATEGAMESTATUS " + g.id + " " + g.state + " ";
        g.state = Integer.parseInt(f[2]);
        g.rejoined.clear();
        g.rejoined.add(g.owner);
        return "UPDATEGAMESTATUS " + g.id + " " + g.state + " ";
    }

    /** The restore layout: gameId x n turnColour x, then per player name colour Y|N {pawn position state}x4 x. */
    private String restore(Game g) {
        StringBuilder sb = new StringBuilder("JOINARESUMEDGAME " + g.id + " x " + g.seats.size() + " " + g.turnColour + " x ");
        for (Seat s : g.seats) {
            sb.append(s.name).append(' ').append(s.colour).append(' ').append(s.name.equals(g.owner) ? "Y " : "N ");
            for (int i = 0; i < 4; i++) sb.append(i).append(' ').append(s.positions[i]).append(' ').append(s.states[i]).append(' ');
            sb.append("x ");
        }
        return sb.toString();
    }

    private String rejoin(String[] f) {
        Game g = game(f[0]);
        if (g.kicked.contains(f[1])) return "ALREADYKICKEDOUT 1 ";
        if (g.left.contains(f[1])) return "ALREADYKICKEDOUT 0 ";
        if (g.state != RESUMED || g.seat(f[1]) == null) return "GAMENOTALLOWED " + g.id + " " + g.owner + " " + f[1] + " ";
        g.rejoined.add(f[1]);
        if (g.rejoined.size() == g.seats.size()) {
            g.state = IN_PROGRESS;
            push(g.owner, restore(g));
        }
        return restore(g);
    }

    private String close(String[] f) {
        Game g = game(f[1]);
        g.state = TERMINATED;
        toOthers(g, f[0], "GAMECLOSED " + g.id + " " + f[0]);
        return "CLOSED " + g.id + " " + f[0] + " ";
    }

    private String leave(String[] f) {
        Game g = game(f[1]);
        String player = f[0];
        if (g.waiting.remove(player)) {
            push(g.owner, "PARTICIPENT_LEFT " + player);
        } else if (player.equalsIgnoreCase(g.owner) && g.state == INITIATED) {
            g.state = TERMINATED;
            toOthers(g, player, "GAMECLOSED " + g.id + " " + player);
        } else if (g.seat(player) != null) {
            g.left.add(player);
            if (g.turnColour == g.seat(player).colour) g.turnColour = nextColour(g, g.turnColour);
            toOthers(g, player, "USERLEFT " + player + " " + g.id);
        }
        return "LEFT " + player + " " + g.id + " ";
    }

    private String kick(String[] f) {
        Game g = game(f[0]);
        String event = "KICKOUTRESPONSE " + g.id + " " + f[1];
        toOthers(g, g.owner, event);
        g.kicked.add(f[1]);
        return event + " ";
    }
}
