#!/usr/bin/env python3
"""A stand-in for the app's API server, which can't be had here.

Start: python3 stubs/api_server.py [DATA_FILE] [PORT]  (data.json beside this file, port 8090)
It answers the app's JSON calls from the data file, read anew on each call, as
{"code": 0, "msg": "ok", "data": ...}; a refusal has code 1 and the reason in msg.
Uploaded pictures are stored in uploads/ beside the data file and served back at /files/NAME;
accepted recharge requests are printed and appended to records.jsonl beside the data file.
"""
import json
import os
import re
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), 'data.json'))
PORT = int(sys.argv[2]) if len(sys.argv) > 2 else 8090
HOME = os.path.dirname(DATA)
UPLOADS = os.path.join(HOME, 'uploads')
BASE = 'http://127.0.0.1:%d' % PORT


def load():
    with open(DATA, encoding='utf-8') as f:
        return json.load(f)


def recharge(req, data):
    if not any(str(a['id']) == req.get('accountId') for a in data['accounts']):
        return '转账账户不存在'
    tip = data['rechargeTip']
    point = str(req.get('point'))
    if not point.isdigit() or not tip['point_min'] <= int(point) <= tip['point_max']:
        return '充值金额须在%.2f-%.2f元之间' % (tip['point_min'] / 100, tip['point_max'] / 100)
    pic = str(req.get('pic'))
    if not pic.startswith(BASE + '/files/') or not os.path.isfile(os.path.join(UPLOADS, os.path.basename(pic))):
        return '转账截图不存在'
    line = json.dumps(req, ensure_ascii=False)
    print('recharge', line, flush=True)
    with open(os.path.join(HOME, 'records.jsonl'), 'a', encoding='utf-8') as f:
        f.write(line + '\n')


class Handler(BaseHTTPRequestHandler):
    def send(self, status, content_type, body):
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def reply(self, data=None, refusal=None):
        body = {'code': 1 if refusal else 0, 'msg': refusal or 'ok', 'data': data}
        self.send(200, 'application/json; charset=utf-8', json.dumps(body, ensure_ascii=False).encode())

    def do_GET(self):
        data = load()
        name = os.path.join(UPLOADS, os.path.basename(self.path))
        if self.path.startswith('/files/') and os.path.isfile(name):
            with open(name, 'rb') as f:
                self.send(200, 'image/jpeg', f.read())
        elif self.path in data['kefu_live800']:
            page = '<html><body><h3>在线客服</h3><p>%s</p></body></html>' % data['kefu_text']
            self.send(200, 'text/html; charset=utf-8', page.encode())
        else:
            self.send(404, 'text/plain', b'not found')

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        data = load()
        if self.path.rstrip('/') == data['other'].get('open_upload_host'):
            return self.upload(body)
        req = json.loads(body or b'{}')
        if self.path == '/api/rechargeTip':
            self.reply(data['rechargeTip'])
        elif self.path == '/api/accountList':
            self.reply([a for a in data['accounts'] if a['type'] == req.get('type')])
        elif self.path == '/api/kefuInfo':
            self.reply({'kefu_live800': [BASE + p for p in data['kefu_live800']]})
        elif self.path == '/api/otherInfo':
            key = req.get('key')
            self.reply({'otherValue': BASE + data['other'][key]} if key in data['other'] else None,
                       None if key in data['other'] else '没有这项设置')
        elif self.path == '/api/rechargeOffline':
            refusal = recharge(req, data)
            self.reply(None if refusal else 'ok', refusal)
        else:
            self.send(404, 'text/plain', b'not found')

    def upload(self, body):
        boundary = self.headers['Content-Type'].split('boundary=')[1].strip('"').encode()
        parts = {}
        for chunk in body.split(b'--' + boundary)[1:-1]:
            head, _, content = chunk[2:].partition(b'\r\n\r\n')
            m = re.search(rb'name="([^"]*)"(?:; filename="([^"]*)")?', head)
            parts[m.group(1).decode()] = (m.group(2), content[:-2])
        filename, content = parts.get('file', (None, b''))
        if not filename or not content:
            return self.reply(refusal='没有收到图片')
        name = uuid.uuid4().hex + '.jpg'
        os.makedirs(UPLOADS, exist_ok=True)
        with open(os.path.join(UPLOADS, name), 'wb') as f:
            f.write(content)
        print('upload', name, 'user', parts.get('userId', (None, b''))[1].decode(), flush=True)
        self.reply(BASE + '/files/' + name)


server = ThreadingHTTPServer(('127.0.0.1', PORT), Handler)
print('API stand-in listening on', BASE, 'with', DATA, flush=True)
server.serve_forever()
