#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had here. It serves the endpoints that
ServerClient calls, from backend.json beside it, and the image files that messages name.
Usage: python3 stubs/backend.py [port]   (8080 by default; it listens on 127.0.0.1)"""
import json
import os
import sys
import unicodedata
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DIR = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(DIR, "backend.json"), encoding="utf-8") as f:
	DATA = json.load(f)
USUARIOS = {u["usuario"]: u for u in DATA["usuarios"]}
TOKENS = {}


def sin_acentos(texto):
	return "".join(c for c in unicodedata.normalize("NFD", texto.lower()) if not unicodedata.combining(c))


def buscar(filas, search):
	if search is None:
		return filas
	search = sin_acentos(search)
	return [f for f in filas if search in sin_acentos(f.get("TITULO", "")) or search in sin_acentos(f["PROYECTO"])]


def login(campos, host):
	usuario = USUARIOS.get(campos.get("usuario"))
	if usuario is None or usuario["pin"] != campos.get("pin"):
		return {"ERROR": "Usuario o PIN incorrecto"}
	return {"MATRIZ": usuario["MATRIZ"]}


def recover_pass(campos, host):
	usuario = USUARIOS.get(campos.get("usuario"))
	if usuario is None or usuario["correo"] != campos.get("correo"):
		return {"ERROR": "El correo no es el de ese usuario"}
	print("PIN de %s enviado a %s" % (usuario["usuario"], usuario["correo"]), flush=True)
	return {"MSG": "Le hemos enviado el PIN a %s" % usuario["correo"]}


def get_matriz(campos, host):
	filas = sorted(buscar(DATA["matriz"], campos.get("search")), key=lambda f: f["CATEGORIA"])
	for i, fila in enumerate(filas):
		if i == 0 or filas[i - 1]["CATEGORIA"] != fila["CATEGORIA"]:
			filas[i] = dict(fila, FIRST=1)
	return {"RESULTS": filas}


def get_articulo(campos, host):
	filas = DATA["detalles"].get(campos.get("articulo"))
	return {"RESULTS": filas} if filas else {"ERROR": "Art&iacute;culo desconocido"}


def get_mensajes(campos, host):
	return {"RESULTS": [dict(m, MSG="http://%s/%s" % (host, m["MSG"])) if m["TIPO"] == "Imagen" else m
			for m in DATA["mensajes"]]}


def save_token(campos, host):
	TOKENS[campos["user"]] = campos.get("token", "")
	return {"TOKEN": TOKENS[campos["user"]]}


ENDPOINTS = {
	"login": login,
	"recoverPassw": recover_pass,
	"getData": lambda campos, host: {"RESULTS": buscar(DATA["articulos"], campos.get("search"))},
	"getMatriz": get_matriz,
	"getArticulo": get_articulo,
	"getMensajes": get_mensajes,
	"saveToken": save_token,
}


class Handler(BaseHTTPRequestHandler):
	def do_GET(self):
		url = urlsplit(self.path)
		imagen = os.path.join(DIR, os.path.basename(url.path))
		if url.path.endswith(".png") and os.path.isfile(imagen):
			with open(imagen, "rb") as f:
				self.enviar(f.read(), "image/png")
		else:
			self.responder(url.path, url.query)

	def do_POST(self):
		cuerpo = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
		self.responder(urlsplit(self.path).path, cuerpo)

	def responder(self, ruta, formulario):
		endpoint = ENDPOINTS.get(ruta.strip("/"))
		if endpoint is None:
			self.send_error(404)
			return
		campos = {k: v[0] for k, v in parse_qs(formulario).items()}
		if endpoint not in (login, recover_pass) and campos.get("user") not in USUARIOS:
			respuesta = {"ERROR": "Usuario desconocido"}
		else:
			respuesta = endpoint(campos, self.headers["Host"])
		self.enviar(json.dumps(respuesta).encode("utf-8"), "application/json; charset=utf-8")

	def enviar(self, cuerpo, tipo):
		self.send_response(200)
		self.send_header("Content-Type", tipo)
		self.send_header("Content-Length", str(len(cuerpo)))
		self.end_headers()
		self.wfile.write(cuerpo)


if __name__ == "__main__":
	puerto = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
	servidor = ThreadingHTTPServer(("127.0.0.1", puerto), Handler)
	print("Backend de prueba en http://127.0.0.1:%d/" % puerto, flush=True)
	servidor.serve_forever()
