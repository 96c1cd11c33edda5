// Stand-in for the TaxiQuick dispatch server (the real one can't be had here). It answers each
// call that the driver app makes through Server/ApiInterface from in-memory state seeded from
// data.json, pushes the socket.io events the app listens for, and offers a few /office/* calls
// that stand in for the office panel and the passenger app. Signatures are saved under
// stubs/signs/.
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { Server } = require('socket.io');

const PORT = Number(process.env.PORT || 2665);
const state = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const tokens = new Map(); // token -> driver id
const moneyRequests = [];
const charges = [];
const locations = [];
const sent = [];
let counter = 100;

const driverById = (id) => state.drivers.find((d) => d.id === id);
const serviceById = (id) => state.services.find((s) => s._id === id);
const active = (driverId) => state.services.filter((s) => s.driver === driverId && s.accept_service === '1');

function send(res, code, body) {
  const text = typeof body === 'string' ? body : JSON.stringify(body);
  res.writeHead(code, { 'Content-Type': typeof body === 'string' ? 'text/plain; charset=utf-8' : 'application/json' });
  res.end(text);
}

// The app's view of a service: the stored record without the stub's own driver field.
function view(service) {
  const { driver, ...rest } = service;
  return rest;
}

// The socket.io payload of new_service, as ServiceActivity reads it from service_info.
function offer(service, type) {
  return {
    type, id_service: service._id, accept_service: service.accept_service, name_user: service.user_info.name_user,
    id_service_office: service.id_service, address_origin: service.origin.address_origin,
    address_destination: service.destination.address_destination, total_price: service.total_price,
    client: service.client, notes: service.notes,
  };
}

function parseMultipart(buffer, contentType) {
  const boundary = '--' + /boundary=(.+)$/.exec(contentType)[1];
  const parts = {};
  let start = buffer.indexOf(boundary) + boundary.length;
  for (;;) {
    const end = buffer.indexOf(boundary, start);
    if (end < 0) break;
    const part = buffer.subarray(start + 2, end - 2);
    const split = part.indexOf('\r\n\r\n');
    const name = /name="([^"]+)"/.exec(part.subarray(0, split).toString())[1];
    parts[name] = part.subarray(split + 4);
    start = end + boundary.length;
  }
  return parts;
}

function reportRows(driverId, query) {
  const from = query.get('from') || '';
  const to = query.get('to') || '';
  const settlement = query.get('settlement_status') || '';
  return state.report.filter((r) => r.driver === driverId
    && (!from || r.date_service >= from) && (!to || r.date_service <= to)
    && (!settlement || r.settlement_status === settlement)).map(({ driver, ...row }) => row);
}

function summary(rows) {
  const sum = (key) => rows.reduce((total, r) => total + (r[key] || 0), 0);
  const share = rows.reduce((total, r) => total + ('driver_share_amount' in r
    ? r.driver_share_amount : r.total_price - r.commission_amount), 0);
  return {
    total_services: rows.length,
    completed_services: rows.filter((r) => r.trip_status === 'completed').length,
    cancelled_services: rows.filter((r) => r.trip_status === 'cancelled').length,
    cash_services: rows.filter((r) => r.payment_method !== 'online').length,
    online_services: rows.filter((r) => r.payment_method === 'online').length,
    total_amount: sum('total_price'), office_commission: sum('commission_amount'), driver_share: share,
    settled_amount: sum('settled_amount'), outstanding_amount: Math.max(0, share - sum('settled_amount')),
  };
}

// The app's calls: each gets (driver or null, form/query fields, request) and returns [status, body].
const api = {
  'POST /driver/checkVersion': (d, f) => [200, { text: f.version_code === state.version ? 'no_update' : state.update_link }],
  'POST /driver/login': (d, f) => {
    const driver = state.drivers.find((x) => x.mobile === f.mobile && x.password === f.password);
    if (!driver) return [200, { status: 'failed' }];
    const token = crypto.randomBytes(16).toString('hex');
    tokens.set(token, driver.id);
    const { name, inventory, car_name, name_office, type, code_driver } = driver;
    return [200, { status: 'success', token, name, inventory, car_name, name_office, type, code_driver }];
  },
  'POST /driver/checkToken': (d) => [200, d ? 'success' : 'failed'],
  'POST /driver/hasService': (d) => [200, { status: active(d.id).length ? 'ok' : 'no' }],
  'GET /driver/me': (d) => [200, { driver: { id: d.id, name: d.name, online: d.online, status_driver: d.online ? 'on' : 'off' } }],
  'POST /driver/set_status_state': (d, f) => {
    if (!d.enabled) return [200, { status: 'error', message: 'driver_disabled' }];
    if (f.status === 'off' && active(d.id).length) return [200, { status: 'error', message: 'active_service' }];
    d.online = f.status === 'on';
    return [200, { status: 'success', online: d.online }];
  },
  'POST /driver/get_request_service': (d, f) => {
    const s = serviceById(f.id_service);
    if (!s || s.driver !== d.id || s.accept_service !== '0') return [200, 'service_taken'];
    if (f.accept_service !== '1') {
      s.driver = null; // a rejected offer goes back to the public list
      return [200, 'success'];
    }
    if (!d.online) return [200, 'driver_offline'];
    s.accept_service = '1';
    s.driving_status = 0;
    return [200, 'success'];
  },
  'POST /driver/get_request_public_service': (d, f) => {
    const s = serviceById(f.id_service);
    if (!s || s.driver) return [200, 'service_taken'];
    if (!d.online) return [200, 'driver_offline'];
    Object.assign(s, { driver: d.id, accept_service: '1', driving_status: 0 });
    return [200, 'success'];
  },
  'POST /driver/set_service_status': (d, f) => {
    const s = serviceById(f.service_id);
    const next = Number(f.driving_status);
    const ekhtiar = s && s.passenger_service && s.passenger_service.type_service === 'ekhtiar';
    const allowed = s && s.driver === d.id && s.accept_service === '1'
      && (next === s.driving_status + 1 || (ekhtiar && s.driving_status === 1 && next === 3 && s.finish_time_status === 'approved'));
    if (!allowed) return [200, 'invalid_status_transition'];
    s.driving_status = next;
    if (next === 3) finish(s, d);
    return [200, 'ok'];
  },
  'POST /driver/cancel_service': (d, f) => {
    const s = serviceById(f.id_service);
    if (!s || s.driver !== d.id) return [200, 'error'];
    Object.assign(s, { driver: null, accept_service: '0', driving_status: 0 });
    return [200, 'success'];
  },
  'GET /driver/get_details_service': (d, f) => {
    const s = serviceById(f.id_service);
    return s && s.driver === d.id ? [200, { ...view(s), tel_office: state.tel_office }] : [404, { status: 'not_found' }];
  },
  'GET /driver/get_list_service': (d) => [200, state.services.filter((s) => s.driver === d.id && s.driving_status < 3).map(view)],
  'GET /driver/get_list_public_service': () => [200, state.services.filter((s) => !s.driver).map(view)],
  'POST /api/set_finish_time_approval': (d, f) => {
    const s = serviceById(f.id_service);
    if (!s || s.driver !== d.id) return [200, { status: 'error', message: 'service_driver_mismatch' }];
    if (!s.finish_time_status || s.finish_time_status === 'none') return [200, { status: 'error', message: 'finish_time_not_found' }];
    if (s.finish_time_status !== 'pending') return [200, { status: 'error', message: 'finish_time_not_pending' }];
    s.finish_time_status = f.approval === 'approved' ? 'approved' : 'rejected';
    return [200, { status: 'success' }];
  },
  'POST /driver/set_charge': (d, f) => {
    const price = Number(f.price);
    if (!(price > 0) || !f.bank_code) return [200, 'error'];
    charges.push({ driver: d.id, price, bank_code: f.bank_code });
    d.inventory += price;
    return [200, 'success'];
  },
  'GET /driver/get_inventory': (d) => [200, String(d.inventory)],
  'POST /driver/request_money': (d, f) => {
    if (moneyRequests.some((r) => r.driver === d.id && r.status === 'pending')) return [200, 'has'];
    moneyRequests.push({ driver: d.id, notes: f.notes, status: 'pending' });
    return [200, 'success'];
  },
  'POST /driver/update_driver': (d, f) => {
    if (!f.new_password) return [200, 'error'];
    d.password = f.new_password;
    return [200, 'success'];
  },
  'GET /driver/listWay': (d, f) => [200, state.ways.filter((w) => w.name.includes(f.filter || ''))],
  'GET /driver/get_list_message': (d) => [200, state.messages.filter((m) => m.driver === d.id).map(({ driver, ...m }) => m)],
  'POST /driver/delete_message': (d, f) => {
    const index = state.messages.findIndex((m) => m._id === f.id_message && m.driver === d.id);
    if (index < 0) return [200, 'error'];
    state.messages.splice(index, 1);
    return [200, 'success'];
  },
  'POST /driver/send_message': (d, f) => {
    if (!f.message) return [200, 'error'];
    sent.push({ driver: d.id, message: f.message });
    return [200, 'success'];
  },
  'POST /driver/set_driver_location': (d, f) => {
    locations.push({ driver: d.id, lat: Number(f.lat), lng: Number(f.lng), speed: Number(f.speed), charge: Number(f.charge_power) });
    return [200, { status: 'success' }];
  },
  'GET /driver/report': (d, f, query) => {
    const rows = reportRows(d.id, query);
    return [200, { status: 'success', summary: summary(rows), services: rows }];
  },
  'POST /driver/set_sign': (d, f, query, req, parts) => {
    const data = JSON.parse(parts.data.toString());
    const s = serviceById(data.id_service);
    if (!s || s.driver !== d.id || !parts.file) return [200, 'error'];
    fs.mkdirSync(path.join(__dirname, 'signs'), { recursive: true });
    fs.writeFileSync(path.join(__dirname, 'signs', s._id + '.png'), parts.file);
    s.signed_ways = data.ways;
    return [200, 'success'];
  },
};

// A finished service leaves the lists and becomes a report row.
function finish(s, d) {
  s.driving_status = 3;
  const total = Number(s.total_price) > 0 ? Number(s.total_price) : Math.round(s.final_service_price || 0);
  state.report.push({
    driver: d.id, code_service: s.id_service, date_service: s.date_service,
    type_service: s.passenger_service ? s.passenger_service.type_service : '', payment_method: s.payment_method,
    payment_status: s.payment_status, total_price: total, commission_amount: Math.round(total * 0.2), settled_amount: 0,
    settlement_status: 'unsettled', trip_status: 'completed', driving_status: '3',
  });
}

// The office panel and the passenger app: each changes the state and tells the driver's socket.
const office = {
  new_service: (b) => {
    const s = {
      _id: 's' + ++counter, id_service: String(counter + 1000), driver: b.driver, accept_service: '0', driving_status: 0,
      total_price: String(b.total_price || 150000), date_service: b.date_service || '1403/05/05', mahmole: '',
      client: b.client || '', notes: b.notes || '', digitalsign: '0', payment_method: 'cash', payment_status: 'unpaid',
      user_info: { name_user: b.name_user || 'مسافر', mobile_user: b.mobile_user || '', code_user: '' },
      origin: { address_origin: b.address_origin || '', lat_origin: 0, lng_origin: 0 },
      destination: { address_destination: b.address_destination || '', lat_destination: 0, lng_destination: 0 },
    };
    state.services.push(s);
    return ['new_service', offer(s, 'service')];
  },
  public_service: (b) => {
    const [, payload] = office.new_service({ ...b, driver: null });
    return ['public_service', { ...payload, type: 'public_service' }];
  },
  message: (b) => {
    const m = { _id: 'm' + ++counter, driver: b.driver, message: b.message, date_message: '1403/05/05', time_message: '10:00' };
    state.messages.push(m);
    return ['message', { message: b.message }];
  },
  cancel: (b) => {
    Object.assign(serviceById(b.id_service), { driver: null, accept_service: '0', driving_status: 0 });
    return ['cancel_service', { id_service: b.id_service }];
  },
  finish: (b) => {
    finish(serviceById(b.id_service), driverById(b.driver));
    return ['finish_service', { id_service: b.id_service }];
  },
  payment: (b) => {
    const s = serviceById(b.id_service);
    Object.assign(s, { payment_method: 'online', payment_status: 'paid', paid_amount: Number(b.amount || s.total_price) });
    return ['payment_status_update', { service_id: s._id, code_service: s.id_service, payment_status: 'paid', amount: s.paid_amount }];
  },
  finish_time_request: (b) => {
    const s = serviceById(b.id_service);
    Object.assign(s, {
      finish_time_status: 'pending', service_end_time: b.end_time || '12:30', final_service_minutes: Number(b.minutes || 90),
      final_service_price: Number(b.price || 450000), finish_time_request_version: (s.finish_time_request_version || 0) + 1,
    });
    return ['finish_time_request', { service_id: s._id, id_service_app: s.id_service_app }];
  },
};

const httpServer = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const url = new URL(req.url, 'http://stub');
    const body = Buffer.concat(chunks);
    const type = req.headers['content-type'] || '';
    if (url.pathname.startsWith('/office/')) {
      const action = office[url.pathname.slice('/office/'.length)];
      if (!action) return send(res, 404, { status: 'not_found' });
      try {
        const input = JSON.parse(body.toString() || '{}');
        const [event, payload] = action(input);
        io.to(input.driver || 'drivers').emit(event, payload);
        return send(res, 200, { status: 'success', event, payload });
      } catch (e) {
        return send(res, 400, { status: 'error', message: e.message });
      }
    }
    const handler = api[req.method + ' ' + url.pathname];
    if (!handler) return send(res, 404, { status: 'not_found' });
    const parts = type.startsWith('multipart/') ? parseMultipart(body, type) : {};
    const fields = Object.fromEntries(type.startsWith('application/x-www-form-urlencoded')
      ? new URLSearchParams(body.toString()) : url.searchParams);
    const token = req.headers['x-access-token'] || fields.token || (parts.token && parts.token.toString());
    const driver = driverById(tokens.get(token));
    const open = ['/driver/login', '/driver/checkVersion', '/driver/checkToken'];
    if (!driver && !open.includes(url.pathname)) return send(res, 401, { status: 'error', message: 'invalid_token' });
    const [code, answer] = handler(driver, fields, url.searchParams, req, parts);
    console.log(req.method, url.pathname, '->', code);
    send(res, code, answer);
  });
});

const io = new Server(httpServer);
io.on('connection', (socket) => {
  const driverId = tokens.get(socket.handshake.query.token);
  if (!driverId) return socket.disconnect(true);
  socket.join(driverId);
  socket.join('drivers');
  console.log('socket joined for driver', driverId);
});

httpServer.listen(PORT, '127.0.0.1', () => console.log('TaxiQuick stub listening on http://127.0.0.1:' + PORT));
