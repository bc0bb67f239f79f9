#!/usr/bin/env python3
"""Stand-in server for local runs and tests of this app.

A small replacement, on 127.0.0.1, for the three services the app talks to:
  * the Supabase backend: auth under /auth/v1/ (signup, token with grant_type password | id_token |
    refresh_token, logout, recover, user, verify) and PostgREST-style tables under /rest/v1/
    (profiles, plans, saved_qrs, agent_config) with row-level security by user;
  * Google's Gemini API: POST /v1beta/models/{model}:generateContent?key=KEY;
  * OpenRouter: POST /api/v1/chat/completions with "Authorization: Bearer KEY".
Data lives in an in-memory SQLite database. Mails are not sent: they go to an outbox that
GET /_stub/outbox lists; POST /_stub/config sets {"autoconfirm": bool, "fail": "gemini" |
"openrouter" | null}. The AI key is "stub-ai-key"; the anon key is "stub-anon-key" unless given.

Usage: python3 stubs/server.py PORT [--anon-key KEY]
"""
import argparse, base64, hashlib, json, re, secrets, signal, sqlite3, sys, threading, time, traceback, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

AI_KEY = "stub-ai-key"
TOKEN_TTL = 3600
ANON_KEY = "stub-anon-key"
CONFIG = {"autoconfirm": True, "fail": None}
LOCK = threading.Lock()

# Columns a request may name, per table (saved_qrs also has an owner column the API never shows).
TABLES = {
    "profiles": ["id", "email", "full_name", "plan", "theme", "language"],
    "plans": ["id", "name", "price", "duration_days", "description", "features"],
    "saved_qrs": ["id", "title", "content", "type_name", "timestamp", "is_favorite", "style_json"],
    "agent_config": ["id", "prompt", "token", "motif"],
}
OWNER = {"profiles": "id", "saved_qrs": "owner"}  # row-level security: column that holds the user id

SCHEMA = """
CREATE TABLE users (id TEXT PRIMARY KEY, email TEXT UNIQUE NOT NULL, salt TEXT, pw_hash TEXT,
  meta TEXT NOT NULL, provider TEXT NOT NULL, confirmed_at TEXT, created_at TEXT NOT NULL);
CREATE TABLE sessions (id INTEGER PRIMARY KEY, user_id TEXT NOT NULL, ended INTEGER DEFAULT 0);
CREATE TABLE access_tokens (token TEXT PRIMARY KEY, session_id INTEGER NOT NULL, expires REAL);
CREATE TABLE refresh_tokens (token TEXT PRIMARY KEY, session_id INTEGER NOT NULL, used INTEGER DEFAULT 0);
CREATE TABLE outbox (id INTEGER PRIMARY KEY, "to" TEXT, type TEXT, code TEXT, link TEXT, subject TEXT,
  used INTEGER DEFAULT 0);
CREATE TABLE profiles (id TEXT PRIMARY KEY, email TEXT, full_name TEXT, plan TEXT DEFAULT 'free',
  theme TEXT, language TEXT);
CREATE TABLE plans (id INTEGER PRIMARY KEY, name TEXT NOT NULL, price REAL, duration_days INTEGER,
  description TEXT, features TEXT);
CREATE TABLE saved_qrs (id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT NOT NULL, title TEXT NOT NULL,
  content TEXT NOT NULL, type_name TEXT NOT NULL, timestamp INTEGER NOT NULL,
  is_favorite INTEGER NOT NULL DEFAULT 0, style_json TEXT NOT NULL);
CREATE TABLE agent_config (id INTEGER PRIMARY KEY, prompt TEXT NOT NULL, token TEXT, motif TEXT);
"""

def open_db():
    db = sqlite3.connect(":memory:", check_same_thread=False)
    db.row_factory = sqlite3.Row
    db.executescript(SCHEMA)
    db.executemany("INSERT INTO plans VALUES (?, ?, ?, ?, ?, ?)", [
        (1, "Free", 0, None, "Basic QR generation", json.dumps(["Limited to 5 generations per day", "Standard QR types"])),
        (2, "Pro", 10.00, 30, "Unlimited generations and premium styles",
         json.dumps(["Unlimited generations", "All advanced QR types", "Cloud history"]))])
    db.execute("INSERT INTO agent_config VALUES (?, ?, ?, ?)",
               (1, "You are NOVA, the assistant of a QR code studio.", AI_KEY, "gemini"))
    db.commit()
    return db

DB = open_db()

class ApiError(Exception):
    """ApiError(status, body): the request ends with that status and JSON body."""

def grant_error(desc, error="invalid_grant"):
    return ApiError(400, {"error": error, "error_description": desc})

def now_iso():
    return time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())

def hash_pw(password, salt):
    return hashlib.pbkdf2_hmac("sha256", password.encode(), salt.encode(), 10000).hex()

# ---------------------------------------------------------------- auth

def user_json(u):
    return {"id": u["id"], "aud": "authenticated", "role": "authenticated", "email": u["email"],
            "email_confirmed_at": u["confirmed_at"], "user_metadata": json.loads(u["meta"]),
            "app_metadata": {"provider": u["provider"], "providers": [u["provider"]]},
            "created_at": u["created_at"]}

def find_user(column, value):
    return DB.execute("SELECT * FROM users WHERE %s = ?" % column, (value,)).fetchone()

def new_session(user, sid=None):
    """A token pair for session sid (a new session when None), in Supabase's session shape."""
    if sid is None:
        sid = DB.execute("INSERT INTO sessions (user_id) VALUES (?)", (user["id"],)).lastrowid
    access, refresh = secrets.token_urlsafe(32), secrets.token_urlsafe(24)
    DB.execute("INSERT INTO access_tokens VALUES (?, ?, ?)", (access, sid, time.time() + TOKEN_TTL))
    DB.execute("INSERT INTO refresh_tokens (token, session_id) VALUES (?, ?)", (refresh, sid))
    return {"access_token": access, "token_type": "bearer", "expires_in": TOKEN_TTL,
            "expires_at": int(time.time()) + TOKEN_TTL, "refresh_token": refresh, "user": user_json(user)}

def create_user(email, password, meta, provider, confirmed):
    uid = str(uuid.uuid4())
    salt = secrets.token_hex(8) if password is not None else None
    DB.execute("INSERT INTO users VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
               (uid, email, salt, hash_pw(password, salt) if salt else None, json.dumps(meta), provider,
                now_iso() if confirmed else None, now_iso()))
    # Like the project's database trigger: every new user gets a profile row.
    DB.execute("INSERT INTO profiles (id, email, full_name, plan) VALUES (?, ?, ?, 'free')",
               (uid, email, meta.get("full_name")))
    return find_user("id", uid)

def send_mail(to, kind, subject, link=None):
    """Mails are not sent: they go to the outbox, with a 6-digit code that verify accepts once."""
    DB.execute('INSERT INTO outbox ("to", type, code, link, subject) VALUES (?, ?, ?, ?, ?)',
               (to, kind, "%06d" % secrets.randbelow(10 ** 6), link, subject))

def check_password(password):
    if len(password or "") < 6:
        raise ApiError(422, {"code": 422, "error_code": "weak_password",
                             "msg": "Password should be at least 6 characters"})

def clean_email(value):
    email = (value or "").strip().lower()
    if not re.fullmatch(r"[^@\s]+@[^@\s]+", email):
        raise ApiError(400, {"code": 400, "error_code": "validation_failed",
                             "msg": "Unable to validate email address: invalid format"})
    return email

def require_user(bearer):
    """The user whose live session the access token belongs to; 401 otherwise."""
    user = DB.execute("SELECT u.* FROM access_tokens a JOIN sessions s ON s.id = a.session_id "
                      "JOIN users u ON u.id = s.user_id WHERE a.token = ? AND s.ended = 0 AND a.expires > ?",
                      (bearer, time.time())).fetchone()
    if user is None:
        raise ApiError(401, {"code": 401, "msg": "Invalid JWT"})
    return user

def auth_signup(body, query, bearer):
    email, password = clean_email(body.get("email")), body.get("password")
    check_password(password)
    if find_user("email", email):
        raise ApiError(422, {"code": 422, "error_code": "user_already_exists", "msg": "User already registered"})
    meta = body.get("data") or {}
    user = create_user(email, password, meta, "email", CONFIG["autoconfirm"])
    if CONFIG["autoconfirm"]:
        return 200, new_session(user)
    send_mail(email, "signup", "Confirm Your Signup")
    return 200, user_json(user)

def auth_token(body, query, bearer):
    grant = query.get("grant_type")
    if grant == "password":
        user = find_user("email", (body.get("email") or "").strip().lower())
        if not user or not user["pw_hash"] or hash_pw(body.get("password") or "", user["salt"]) != user["pw_hash"]:
            raise grant_error("Invalid login credentials")
        if not user["confirmed_at"]:
            raise grant_error("Email not confirmed")
        return 200, new_session(user)
    if grant == "id_token":
        if not body.get("provider"):
            raise grant_error("Missing provider", "invalid_request")
        try:  # the payload of "header.payload.signature"; the signature is not checked here
            payload = str(body.get("id_token") or "").split(".")[1]
            claims = json.loads(base64.urlsafe_b64decode(payload + "=" * (-len(payload) % 4)))
            email = clean_email(claims["email"])
        except (IndexError, ValueError, KeyError, TypeError, ApiError):
            raise grant_error("Bad ID token", "invalid_request")
        user = find_user("email", email)
        if user is None:
            meta = {"full_name": claims["name"]} if claims.get("name") else {}
            user = create_user(email, None, meta, body["provider"], True)
        elif not user["confirmed_at"]:
            DB.execute("UPDATE users SET confirmed_at = ? WHERE id = ?", (now_iso(), user["id"]))
            user = find_user("id", user["id"])
        return 200, new_session(user)
    if grant == "refresh_token":
        row = DB.execute("SELECT r.session_id, s.user_id FROM refresh_tokens r JOIN sessions s "
                         "ON s.id = r.session_id WHERE r.token = ? AND r.used = 0 AND s.ended = 0",
                         (str(body.get("refresh_token")),)).fetchone()
        if row is None:
            raise grant_error("Invalid Refresh Token: Refresh Token Not Found")
        DB.execute("UPDATE refresh_tokens SET used = 1 WHERE token = ?", (body["refresh_token"],))
        return 200, new_session(find_user("id", row["user_id"]), row["session_id"])
    raise grant_error("Unsupported grant type", "unsupported_grant_type")

def auth_logout(body, query, bearer):
    require_user(bearer)
    DB.execute("UPDATE sessions SET ended = 1 WHERE id = (SELECT session_id FROM access_tokens WHERE token = ?)",
               (bearer,))
    return 204, None

def auth_recover(body, query, bearer):
    user = find_user("email", (body.get("email") or "").strip().lower())
    if user:
        s = new_session(user)
        link = "%s#access_token=%s&refresh_token=%s&expires_in=%d&token_type=bearer&type=recovery" % (
            query.get("redirect_to") or "com.example.app://callback", s["access_token"], s["refresh_token"], TOKEN_TTL)
        send_mail(user["email"], "recovery", "Reset Your Password", link)
    return 200, {}

def auth_user(body, query, bearer):
    user = require_user(bearer)
    if body.get("password") is not None:
        check_password(body["password"])
        salt = secrets.token_hex(8)
        DB.execute("UPDATE users SET salt = ?, pw_hash = ? WHERE id = ?", (salt, hash_pw(body["password"], salt), user["id"]))
    if body.get("email") is not None:
        email = clean_email(body["email"])
        if email != user["email"]:
            if find_user("email", email):
                raise ApiError(422, {"code": 422, "error_code": "email_exists",
                                     "msg": "A user with this email address has already been registered"})
            DB.execute("UPDATE users SET email = ? WHERE id = ?", (email, user["id"]))
            DB.execute("UPDATE profiles SET email = ? WHERE id = ?", (email, user["id"]))
            send_mail(email, "email_change", "Confirm Email Change")
    return 200, user_json(find_user("id", user["id"]))

def auth_verify(body, query, bearer):
    email, kind = (body.get("email") or "").strip().lower(), body.get("type")
    row = DB.execute('SELECT id, code FROM outbox WHERE "to" = ? AND type = ? AND used = 0 ORDER BY id DESC LIMIT 1',
                     (email, kind)).fetchone()
    user = find_user("email", email)
    if row is None or user is None or not secrets.compare_digest(row["code"], str(body.get("token"))):
        raise ApiError(403, {"code": 403, "error_code": "otp_expired", "msg": "Token has expired or is invalid"})
    DB.execute("UPDATE outbox SET used = 1 WHERE id = ?", (row["id"],))
    if kind in ("signup", "recovery") and not user["confirmed_at"]:
        DB.execute("UPDATE users SET confirmed_at = ? WHERE id = ?", (now_iso(), user["id"]))
    return 200, new_session(find_user("id", user["id"]))

AUTH = {("POST", "signup"): auth_signup, ("POST", "token"): auth_token, ("POST", "logout"): auth_logout,
        ("POST", "recover"): auth_recover, ("POST", "user"): auth_user, ("PUT", "user"): auth_user,
        ("POST", "verify"): auth_verify}

# ---------------------------------------------------------------- tables

def out_row(table, row):
    d = {c: row[c] for c in TABLES[table]}
    if table == "plans":
        d["features"] = json.loads(d["features"]) if d["features"] else []
    if table == "saved_qrs":
        d["is_favorite"] = bool(d["is_favorite"])
    return d

def where_clause(table, query, uid):
    """Filters col=eq.value from the query, plus the row-level security condition."""
    conds, args = [], []
    for col, value in query.items():
        if col in ("select", "order"):
            continue
        if col not in TABLES[table]:
            raise ApiError(400, {"code": "42703", "message": "column %s.%s does not exist" % (table, col)})
        if not value.startswith("eq."):
            raise ApiError(400, {"code": "PGRST100", "message": "only eq. filters are supported"})
        conds.append('"%s" = ?' % col)
        args.append(value[3:])
    if table in OWNER:
        conds.append('"%s" = ?' % OWNER[table])
        args.append(uid)
    return (" WHERE " + " AND ".join(conds) if conds else ""), args

def write_columns(table, row):
    if not isinstance(row, dict):
        raise ApiError(400, {"code": "PGRST102", "message": "Empty or invalid json"})
    unknown = sorted(set(row) - set(TABLES[table]))
    if unknown:
        raise ApiError(400, {"code": "PGRST204", "message": "Could not find the '%s' column of '%s' in the schema cache"
                             % (unknown[0], table)})
    return dict(row)

def update(table, row, where, args):
    sets = {c: v for c, v in row.items() if c != "id"}  # a row's id never changes
    if sets:
        DB.execute('UPDATE "%s" SET %s%s' % (table, ", ".join('"%s" = ?' % c for c in sets), where),
                   list(sets.values()) + args)

def rest(method, table, query, body, bearer, prefer):
    """PostgREST's calls on one table: GET, POST (insert; profiles merge), PATCH and DELETE by eq. filters."""
    if table not in TABLES:
        raise ApiError(404, {"code": "42P01", "message": "relation does not exist"})
    anon = bearer == ANON_KEY
    user = None if anon else require_user(bearer)
    uid = user["id"] if user else None
    if method != "GET" and (anon or table not in OWNER):
        raise ApiError(401 if anon else 403, {"code": "42501", "message": "permission denied for table " + table})
    if method == "GET":
        if anon and table in OWNER:
            return 200, []
        where, args = where_clause(table, query, uid)
        order = ""
        if query.get("order"):
            col, _, direction = query["order"].partition(".")
            if col not in TABLES[table] or direction not in ("", "asc", "desc"):
                raise ApiError(400, {"code": "PGRST100", "message": "invalid order: " + query["order"]})
            order = ' ORDER BY "%s" %s' % (col, direction or "asc")
        rows = DB.execute('SELECT * FROM "%s"%s%s' % (table, where, order), args).fetchall()
        return 200, [out_row(table, r) for r in rows]
    if method == "POST":
        ids = []
        for row in body if isinstance(body, list) else [body]:
            row = write_columns(table, row)
            if table == "profiles":
                if row.get("id") != uid:
                    raise ApiError(403, {"code": "42501",
                                         "message": 'new row violates row-level security policy for table "profiles"'})
                if DB.execute("SELECT 1 FROM profiles WHERE id = ?", (uid,)).fetchone():
                    update(table, row, " WHERE id = ?", [uid])  # an existing row takes the given columns
                    ids.append(uid)
                    continue
            else:
                row["owner"] = uid
            cols = list(row)
            cur = DB.execute('INSERT INTO "%s" (%s) VALUES (%s)' % (
                table, ", ".join('"%s"' % c for c in cols), ", ".join("?" * len(cols))), [row[c] for c in cols])
            ids.append(row.get("id") if table == "profiles" else cur.lastrowid)
        if "return=representation" not in prefer:
            return 201, None
        rows = [DB.execute('SELECT * FROM "%s" WHERE id = ?' % table, (i,)).fetchone() for i in ids]
        return 201, [out_row(table, r) for r in rows]
    if method == "PATCH":
        update(table, write_columns(table, body), *where_clause(table, query, uid))
        return 204, None
    if method == "DELETE":
        where, args = where_clause(table, query, uid)
        DB.execute('DELETE FROM "%s"%s' % (table, where), args)
        return 204, None
    raise ApiError(405, {"message": "method not allowed"})

# ---------------------------------------------------------------- AI services

def ai_reply(model, system, last_user, turns):
    return "%s stand-in reply — instruction: %s — you said: %s — turns: %d" % (model, system, last_user, turns)

def gemini(model, query, body):
    if query.get("key") != AI_KEY:
        raise ApiError(403, {"error": {"code": 403, "message": "API key not valid", "status": "PERMISSION_DENIED"}})
    if CONFIG["fail"] == "gemini":
        raise ApiError(500, {"error": {"code": 500, "message": "stand-in failure"}})
    contents = body.get("contents")
    if not contents:
        raise ApiError(400, {"error": {"code": 400, "message": "contents is not specified", "status": "INVALID_ARGUMENT"}})

    def text(content):
        return "".join(p.get("text", "") for p in (content or {}).get("parts", []))
    system = text(body.get("systemInstruction"))
    users = [text(c) for c in contents if c.get("role", "user") == "user"]
    reply = ai_reply(model, system, users[-1] if users else "", len(contents))
    return 200, {"candidates": [{"content": {"role": "model", "parts": [{"text": reply}]}, "finishReason": "STOP",
                                 "index": 0}], "modelVersion": model}

def openrouter(headers, body):
    if headers.get("Authorization") != "Bearer " + AI_KEY:
        raise ApiError(401, {"error": {"message": "No auth credentials found", "code": 401}})
    if CONFIG["fail"] == "openrouter":
        raise ApiError(500, {"error": {"code": 500, "message": "stand-in failure"}})
    messages = body.get("messages")
    if not body.get("model") or not messages:
        raise ApiError(400, {"error": {"message": "model and messages are required", "code": 400}})
    system = "\n".join(m.get("content", "") for m in messages if m.get("role") == "system")
    users = [m.get("content", "") for m in messages if m.get("role") == "user"]
    turns = len([m for m in messages if m.get("role") != "system"])
    reply = ai_reply(body["model"], system, users[-1] if users else "", turns)
    return 200, {"id": "gen-" + secrets.token_hex(8), "object": "chat.completion", "created": int(time.time()),
                 "model": body["model"], "choices": [{"index": 0, "message": {"role": "assistant", "content": reply},
                                                      "finish_reason": "stop"}]}

# ---------------------------------------------------------------- test-only endpoints

def stub(method, name, body):
    if method == "GET" and name == "outbox":
        rows = DB.execute('SELECT "to", type, code, link, subject FROM outbox ORDER BY id').fetchall()
        return 200, [dict(r) for r in rows]
    if method == "POST" and name == "config":
        if "autoconfirm" in body:
            CONFIG["autoconfirm"] = bool(body["autoconfirm"])
        if "fail" in body:
            if body["fail"] not in (None, "gemini", "openrouter"):
                raise ApiError(400, {"message": "fail must be gemini, openrouter or null"})
            CONFIG["fail"] = body["fail"]
        return 200, dict(CONFIG)
    raise ApiError(404, {"message": "not found"})

# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def handle_any(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        url = urlsplit(self.path)
        with LOCK:  # one request at a time on the shared connection; a failed one leaves no writes
            try:
                body = json.loads(raw) if raw.strip() else {}
                status, out = self.route(url.path, dict(parse_qsl(url.query, keep_blank_values=True)), body)
                DB.commit()
            except ApiError as e:
                status, out = e.args
            except json.JSONDecodeError:
                status, out = 400, {"message": "invalid JSON body"}
            except sqlite3.Error as e:  # a constraint, or a JSON object where a column takes a value
                status, out = 409 if "UNIQUE" in str(e) else 400, {"message": str(e)}
            except Exception:
                traceback.print_exc()
                status, out = 500, {"message": "internal error in the stand-in server"}
            finally:
                DB.rollback()
        self.reply(status, out)

    def route(self, path, query, body):
        method, obj = self.command, body if isinstance(body, dict) else {}
        if path.startswith("/_stub/"):
            return stub(method, path[len("/_stub/"):], obj)
        m = re.fullmatch(r"/v1beta/models/([^/:]+):generateContent", path)
        if m and method == "POST":
            return gemini(m.group(1), query, obj)
        if path == "/api/v1/chat/completions" and method == "POST":
            return openrouter(self.headers, obj)
        m = re.fullmatch(r"/(auth|rest)/v1/([a-z_]+)", path)
        if not m:
            raise ApiError(404, {"message": "not found"})
        if self.headers.get("apikey") != ANON_KEY:
            raise ApiError(401, {"message": "Invalid API key"})
        auth = self.headers.get("Authorization") or ""
        bearer = auth[7:] if auth.startswith("Bearer ") else None
        if m.group(1) == "rest":
            return rest(method, m.group(2), query, body, bearer, self.headers.get("Prefer") or "")
        handler = AUTH.get((method, m.group(2)))
        if handler is None:
            raise ApiError(404, {"message": "not found"})
        return handler(obj, query, bearer)

    def reply(self, status, out):
        data = b"" if out is None else json.dumps(out).encode()
        self.send_response(status)
        if status != 204:  # a 204 carries no body and no length
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = handle_any

    def log_message(self, *args):
        pass  # quiet: a test runner may never read this process's stderr, and queries may carry keys

def main():
    global ANON_KEY
    parser = argparse.ArgumentParser(description="Stand-in for Supabase, Gemini and OpenRouter on 127.0.0.1.")
    parser.add_argument("port", type=int)
    parser.add_argument("--anon-key", default=ANON_KEY)
    args = parser.parse_args()
    ANON_KEY = args.anon_key
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    signal.signal(signal.SIGTERM, signal.default_int_handler)  # SIGTERM stops it as Ctrl-C does
    sys.stderr.write("stand-in server on http://127.0.0.1:%d/\n" % args.port)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()

if __name__ == "__main__":
    main()
