"""Small stand-in for the app's cloud sync server (sync.php API), used for local runs and tests.
It is NOT the real server. Protocol as CloudSyncClient speaks it: <any path>?action=register |
update_profile | forgot_password | backup | restore (POST, JSON body) or leaderboard (GET).
Usage: python3 stubs/sync-server/sync_server.py --port 8765 [--host 127.0.0.1] [--data FILE]
"""
import argparse
import hashlib
import hmac
import json
import os
import re
import secrets
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

LOCK = threading.Lock()
ACCOUNTS = {}  # lower-case username -> account dict
DATA_PATH = None
STR_FIELDS = ("avatar", "email", "phone", "avatar_image", "title")
INT_FIELDS = ("total_xp", "level", "streak_days", "drops_count")


class ApiError(Exception):
    """Raised as ApiError(http_status, german_message); becomes a {"status": "error"} reply."""


def hash_pin(pin, salt):
    return hashlib.sha256((salt + pin).encode("utf-8")).hexdigest()


def set_pin(acc, pin):  # stores a fresh salt and the salted SHA-256 hash, never the PIN itself
    if len(pin) < 4:
        raise ApiError(400, "Neue PIN muss mind. 4-stellig sein")
    acc["salt"] = secrets.token_hex(16)
    acc["pin_hash"] = hash_pin(pin, acc["salt"])


def field(body, key, kind=str, default=""):
    value = body.get(key, default)
    if type(value) is not kind:  # also rejects true/false where a number is expected
        raise ApiError(400, f"Ungültiges Feld: {key}")
    return value


def account(body, check_pin=True):  # looks the user up (case-insensitive), then checks the PIN
    username = field(body, "username").strip()
    if not username:
        raise ApiError(400, "Nutzername erforderlich")
    acc = ACCOUNTS.get(username.lower())
    if acc is None:
        raise ApiError(404, "Nutzer nicht gefunden")
    if check_pin and not hmac.compare_digest(hash_pin(field(body, "pin"), acc["salt"]),
                                             acc["pin_hash"]):
        raise ApiError(401, "Falsche PIN")
    return acc


def phone_key(value):  # digits plus a leading "+": "+49 170 123" -> "+49170123"
    value = value.strip()
    return ("+" if value.startswith("+") else "") + re.sub(r"\D", "", value)


def contact_matches(acc, contact):  # a blank stored e-mail or phone never matches
    email, phone = acc["email"].strip().lower(), phone_key(acc["phone"])
    return bool(email and contact.strip().lower() == email
                or phone.lstrip("+") and phone_key(contact) == phone)


def do_register(body):
    username, pin = field(body, "username").strip(), field(body, "pin")
    if not username or len(pin) < 4:
        raise ApiError(400, "Nutzername und mind. 4-stellige PIN erforderlich")
    if username.lower() in ACCOUNTS:
        raise ApiError(409, "Nutzername bereits vergeben")
    acc = {k: field(body, k) for k in ("email", "phone", "avatar_image")}
    acc.update(username=username, avatar=field(body, "avatar", default="👑"), total_xp=0, level=1,
               title="Catch Novice", streak_days=1, drops_count=0, backup_json="")
    set_pin(acc, pin)
    ACCOUNTS[username.lower()] = acc
    return {"message": "Account erfolgreich erstellt!"}


def do_update_profile(body):
    acc = account(body)
    changes = {k: field(body, k) for k in ("avatar", "avatar_image") if k in body}
    changes.update(email=field(body, "email"), phone=field(body, "phone"))
    if "new_pin" in body:
        set_pin(acc, field(body, "new_pin"))
    acc.update(changes)
    return {"message": "Profil erfolgreich aktualisiert!"}


def do_forgot_password(body):
    acc = account(body, check_pin=False)
    if not contact_matches(acc, field(body, "recovery_contact")):
        raise ApiError(401, "Wiederherstellungskontakt stimmt nicht")
    set_pin(acc, field(body, "new_pin"))
    return {"message": "Passwort erfolgreich zurückgesetzt!"}


def do_backup(body):
    acc = account(body)
    changes = {k: field(body, k, int if k in INT_FIELDS else str)
               for k in STR_FIELDS + INT_FIELDS if k in body}
    acc.update(changes, backup_json=field(body, "backup_json", default=None))
    return {"message": "Cloud-Backup erfolgreich!"}


def do_restore(body):
    acc = account(body)
    keys = ("username",) + STR_FIELDS + INT_FIELDS + ("backup_json",)
    return {"message": "Wiederherstellung erfolgreich!", **{k: acc[k] for k in keys}}


def do_leaderboard(_body):
    ranked = sorted(ACCOUNTS.values(), key=lambda a: (-a["total_xp"], a["username"].lower()))[:50]
    return {"message": "Leaderboard geladen", "leaderboard": [
        {"username": a["username"], "avatar": a["avatar"], "level": a["level"], "title": a["title"],
         "xp": a["total_xp"], "streak_days": a["streak_days"], "drops_count": a["drops_count"]}
        for a in ranked]}


ACTIONS = {"register": ("POST", do_register), "update_profile": ("POST", do_update_profile),
           "forgot_password": ("POST", do_forgot_password), "backup": ("POST", do_backup),
           "restore": ("POST", do_restore), "leaderboard": ("GET", do_leaderboard)}


def save():  # atomic: write a temp file next to the data file, then rename it over
    if DATA_PATH:
        with open(DATA_PATH + ".tmp", "w", encoding="utf-8") as f:
            json.dump(ACCOUNTS, f, ensure_ascii=False, indent=1)
        os.replace(DATA_PATH + ".tmp", DATA_PATH)


class Handler(BaseHTTPRequestHandler):
    def handle_action(self):
        try:
            action = parse_qs(urlsplit(self.path).query).get("action", [""])[0]
            if action not in ACTIONS:
                raise ApiError(400, "Unbekannte Aktion")
            method, func = ACTIONS[action]
            if self.command != method:
                raise ApiError(405, f"Methode {self.command} nicht erlaubt")
            body = {}
            if method == "POST":
                try:
                    body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)))
                except ValueError:  # includes bad UTF-8 and a bad Content-Length
                    body = None
                if not isinstance(body, dict):
                    raise ApiError(400, "Ungültiger JSON-Body")
            with LOCK:
                result = func(body)
                if method == "POST":
                    save()
            self.reply(200, {"status": "success", **result})
        except ApiError as e:
            self.reply(e.args[0], {"status": "error", "message": e.args[1]})
        except Exception as e:
            self.log_error("internal error: %r", e)
            self.reply(500, {"status": "error", "message": "Interner Serverfehler"})

    do_GET = do_POST = handle_action

    def reply(self, code, payload):
        data = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    global DATA_PATH
    parser = argparse.ArgumentParser(description="Local stand-in for the sync.php server")
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--data", help="JSON file that keeps accounts across restarts")
    args = parser.parse_args()
    DATA_PATH = args.data
    if DATA_PATH and os.path.exists(DATA_PATH):
        with open(DATA_PATH, encoding="utf-8") as f:
            ACCOUNTS.update(json.load(f))
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print(f"sync-server listening on http://{args.host}:{server.server_port}/sync.php", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
