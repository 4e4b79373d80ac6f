#!/usr/bin/env python3
"""A plain stand-in for the OneNet IoT platform (api.heclouds.com) and the EZVIZ open platform
(open.ys7.com), so that webcommon's clients can be tried on this machine. Not the real services:
one account, everything in memory, no devices behind it.

    python3 stubs/cloud.py PORT GATEWAY...

Serves plain HTTP on 127.0.0.1:PORT. The gateways named are online, any other id is an offline
gateway; an online gateway answers each command at once with the command's own JSON."""
import json
import sys
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

ONLINE = set(sys.argv[2:])
STREAMS = {}  # gateway id -> {stream id -> [(at, value)], oldest first}
COMMANDS = {}  # cmd_uuid -> the command's JSON, which is also the gateway's reply
TRIGGER_TYPES = {">", ">=", "<", "<=", "==", "inout", "in", "out", "change", "frozen", "live"}
TRIGGERS = []
TOKENS = set()
CAMERAS = set()  # serials added to the EZVIZ account
PTZ_LIMITS = {"device/ptz/start": {"direction": 11, "speed": 2}, "device/ptz/stop": {"direction": 11},
              "device/ptz/mirror": {"command": 2}}
LOCK = threading.Lock()


def onenet(method, parts, query, body):
    """A OneNet call: returns (errno, error, data)."""
    if method == "GET" and parts == ["devices", "status"]:
        gateway = query.get("devIds", "")
        return 0, "succ", {"total_count": 1, "devices": [{"id": gateway, "online": gateway in ONLINE}]}
    if method == "POST" and parts == ["cmds"]:
        if query.get("device_id") not in ONLINE:
            return 10, "device not online: " + str(query.get("device_id")), None
        cmd_uuid = str(uuid.uuid4())
        COMMANDS[cmd_uuid] = body
        return 0, "succ", {"cmd_uuid": cmd_uuid}
    if method == "POST" and parts == ["triggers"]:
        if body.get("type") not in TRIGGER_TYPES:
            return 2, "invalid trigger type: " + str(body.get("type")), None
        TRIGGERS.append(body)
        return 0, "succ", {"trigger_id": len(TRIGGERS)}
    if len(parts) != 3 or parts[0] != "devices" or parts[2] not in ("datapoints", "datastreams"):
        return 404, "no such api: " + "/".join(parts), None
    streams = STREAMS.setdefault(parts[1], {})
    if method == "POST" and parts[2] == "datapoints":
        for stream in body.get("datastreams", []):
            points = streams.setdefault(stream["id"], [])
            points.extend((point["at"], point["value"]) for point in stream.get("datapoints", []))
            points.sort(key=lambda point: point[0])
        return 0, "succ", None
    if parts[2] == "datapoints":
        stream = query.get("datastream_id")
        points = [p for p in streams.get(stream, []) if "end" not in query or p[0] <= query["end"]]
        if query.get("sort") == "DESC":
            points.reverse()
        points = [{"at": at, "value": value} for at, value in points[:int(query.get("limit", 100))]]
        return 0, "succ", {"count": len(points), "datastreams": [{"id": stream, "datapoints": points}] if points else []}
    if method == "POST":
        if body.get("id") in streams:
            return 6, "datastream exists: " + str(body.get("id")), None
        streams[body.get("id")] = []
        return 0, "succ", {"ds_uuid": str(uuid.uuid4())}
    return 0, "succ", [dict({"id": s}, **({"current_value": streams[s][-1][1]} if streams[s] else {}))
                       for s in query.get("datastream_ids", "").split(",") if s in streams]


def ezviz(path, form):
    """An EZVIZ call (path after /api/lapp/): returns (code, msg, data)."""
    if path == "token/get":
        if not form.get("appKey") or not form.get("appSecret"):
            return "10001", "appKey or appSecret is empty", None
        token = uuid.uuid4().hex
        TOKENS.add(token)
        return "200", "success", {"accessToken": token, "expireTime": int(time.time() * 1000) + 7 * 24 * 3600 * 1000}
    if form.get("accessToken") not in TOKENS:
        return "10002", "accessToken is invalid or expired", None
    serial = form.get("deviceSerial")
    if path == "device/add":
        if not form.get("validateCode"):
            return "10001", "validateCode is empty", None
        if serial in CAMERAS:
            return "20017", "the device is already added to this account", None
        CAMERAS.add(serial)
        return "200", "success", None
    if path == "live/address/get":
        serial, _, channel = form.get("source", "").partition(":")
        if serial in CAMERAS:
            return "200", "success", [{"ret": "200", "rtmp": "rtmp://127.0.0.1/live/%s_%s" % (serial, channel)}]
        return "200", "success", [{"ret": "20018", "desc": "not a device of this account", "exception": 1, "status": 0}]
    if path != "device/delete" and path not in PTZ_LIMITS:
        return "404", "no such api: " + path, None
    if serial not in CAMERAS:
        return "20018", "not a device of this account", None
    for field, top in PTZ_LIMITS.get(path, {}).items():
        if not form.get(field, "").isdigit() or int(form[field]) > top:
            return "10001", "%s out of range 0-%d" % (field, top), None
    if path == "device/delete":
        CAMERAS.remove(serial)
    return "200", "success", None


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.do_POST()

    def do_POST(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
        parts = url.path.strip("/").split("/")
        with LOCK:
            if url.path.startswith("/api/lapp/"):
                code, msg, data = ezviz(url.path[len("/api/lapp/"):], {k: v[0] for k, v in parse_qs(raw).items()})
                status, answer = 200, {"code": code, "msg": msg, "data": data}
            elif self.command == "GET" and len(parts) == 3 and parts[0] == "cmds" and parts[2] == "resp":
                status, answer = (200, COMMANDS[parts[1]]) if parts[1] in COMMANDS \
                    else (404, {"errno": 404, "error": "no such command"})
            else:
                errno, error, data = onenet(self.command, parts, query, json.loads(raw or "{}"))
                status, answer = 404 if errno == 404 else 200, {"errno": errno, "error": error, "data": data}
        payload = json.dumps(answer).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
