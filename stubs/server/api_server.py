#!/usr/bin/env python3
"""Stand-in for the bus company's REST API server, which can't be had here.

It does that server's work for exactly the calls that the app sends (utils/ApiUtils names the
controllers, utils/API sends them and reads the replies): customers and their logins, payment
cards, stations, routes and departures, orders with offer codes, reward points, payment and
cancellation, FAQs, contact messages, and the news feed that utils/SaxRssParser reads. State lives
in memory and starts from seed.json beside this file on every start. A payment is recorded against
one of the customer's stored cards and reaches no card network.

    python3 stubs/server/api_server.py [--port 8765] [--user quavoza-app] [--password stand-in-secret]

Every API reply is HTTP 200, application/json, a JSON array whose first element is
{"Data": [rows] or null, "Error": "text"}. The RSS feed at /rssFeed/ needs no login.
Its pubDate is written yyyy-MM-dd HH:mm:ss: the app sorts the news titles by that text.
Times are US/Eastern wall-clock, written yyyy-MM-dd'T'HH:mm:ss, except cancelableUntilUTC (UTC).
"""
import argparse
import base64
import json
import math
import os
import secrets
import threading
import traceback
from datetime import datetime, timedelta, timezone
from decimal import ROUND_HALF_UP, Decimal
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape
from zoneinfo import ZoneInfo

NY = ZoneInfo("America/New_York")
ISO = "%Y-%m-%dT%H:%M:%S"
# A departure id names its day, route and time of day: days since DAY0 * 1000 + route * 40 + time.
DAY0 = datetime(2000, 1, 1)
PER_DAY, PER_ROUTE = 1000, 40
ORDER_STATUS = {0: "Pending", 1: "Paid"}


class Refused(Exception):
    """A request that the server turns down; its text becomes the reply's Error."""


def r2(value):
    """Rounds half up to cents, as the app does."""
    return float(Decimal(repr(float(value))).quantize(Decimal("0.01"), ROUND_HALF_UP))


def ny_now():
    return datetime.now(NY).replace(tzinfo=None)


def iso(moment):
    return moment.strftime(ISO)


def as_int(text, what):
    try:
        return int(text)
    except ValueError:
        raise Refused("Invalid " + what)


def whole(params, name, default=0):
    return as_int(params.get(name) or default, name)


def luhn_ok(digits):
    total = sum(int(d) if i % 2 == 0 else sum(divmod(2 * int(d), 10))
                for i, d in enumerate(reversed(digits)))
    return total % 10 == 0


# Register and update parameters, and the customer fields they set.
DETAILS = {"emailAddress": "emailAddress", "billingTitle": "custTitle", "billingFirstName": "firstName",
           "billingLastName": "lastName", "billingCompany": "company", "billingAddressLine1": "addressLine1",
           "billingAddressLine2": "addressLine2", "billingAddressLine3": "addressLine3",
           "billingAddressLine4": "region", "billingPostCode": "postcode", "billingCountry": "country",
           "billingTelephone": "telNum", "language": "language"}


class BusCompany:
    """The server's state and one method per controller. Callers hold `lock` around each call."""

    def __init__(self, seed):
        self.lock = threading.Lock()
        self.seed, self.settings = seed, seed["settings"]
        self.stations = {s["id"]: s for s in seed["stations"]}
        self.routes = [dict(seed["route_defaults"], **r) for r in seed["routes"]]
        self.offers = {o["id"]: o for o in seed["offers"]}
        self.categories = {c["id"]: c for c in seed["faq_categories"]}
        self.customers, self.passwords, self.sessions, self.expiring = {}, {}, {}, {}
        self.cards, self.declining, self.orders, self.booked = {}, set(), {}, {}
        self.payments, self.refunds, self.messages = [], [], []
        self.next = {"customer": 1, "card": 701, "order": 3001, "item": 5001}
        today = ny_now().replace(hour=0, minute=0, second=0)
        for seeded in seed["customers"]:
            self.next["customer"] = seeded["id"]
            c = self.new_customer(seeded["emailAddress"])
            c.update((k, v) for k, v in seeded.items() if k in c)
            self.apply_details(c, {})
            self.enrol(c, seeded["password"])
            self.expiring[c["id"]] = [{"points": e["points"], "expiry": iso(today + timedelta(days=e["days"]))}
                                      for e in seeded["points_expiring"]]
            for card in seeded["cards"]:
                self.add_card(c, card["number"], card["nameOnCard"], card["expMonth"], card["expYear"])
            for j in seeded.get("journeys", []):  # paid on the first card, "days" from today
                dep_id = ((today - DAY0).days + j["days"]) * PER_DAY + j["route"] * PER_ROUTE + j["slot"]
                index, route, leaves = self.departure(dep_id)
                option = next(o for o in self.price_options(route, dep_id) if o["type"] == j["ticket_type"])
                item = {"orderItemId": j["item_id"], "departure": dep_id, "route": index, "qty": 1, "wheelchair": 0,
                        "option": option, "status": 0}
                self.orders[j["order_id"]] = {"id": j["order_id"], "customer": c["id"], "items": [item], "status": 1,
                                              "points": 0, "traveller": c["firstName"] + " " + c["lastName"],
                                              "date": iso(leaves - timedelta(days=7)), "ip": "", "offer": None,
                                              "card": self.cards_of(c)[0]["id"], "transactionId": "T%d" % j["order_id"],
                                              "earned": 0}
                self.booked[dep_id] = 1

    def new_id(self, kind):
        self.next[kind] += 1
        return self.next[kind] - 1

    # ---- customers -------------------------------------------------------------------------

    def new_customer(self, email):
        now = iso(ny_now())
        c = {"id": self.new_id("customer"), "emailAddress": email, "custTitle": 0, "custTitleDesc": "",
             "firstName": "", "lastName": "", "company": "", "addressLine1": "", "addressLine2": "",
             "addressLine3": "", "region": "", "postcode": "", "country": "", "countryName": "",
             "telNum": "", "language": "En", "noMarketing": 1, "rewardPointsAvailable": 0,
             "rewardPointsPending": 0, "rewardPointsSpent": 0, "dateRegistered": now,
             "dateLastUpdated": now, "dateLastLoggedIn": now}
        return c

    def enrol(self, c, password):
        self.customers[c["id"]], self.passwords[c["id"]] = c, password
        self.expiring.setdefault(c["id"], [])

    def apply_details(self, c, values):
        title = as_int(values.get("billingTitle", c["custTitle"]), "title")
        for param, field in DETAILS.items():
            if param in values:
                c[field] = values[param]
        c["custTitle"] = title
        if "marketingOptIn" in values:
            c["noMarketing"] = 0 if values["marketingOptIn"] == "1" else 1
        titles = self.settings["titles"]
        c["custTitleDesc"] = titles[c["custTitle"] - 1] if 0 < c["custTitle"] <= len(titles) else ""
        c["countryName"] = self.settings["countries"].get(c["country"], c["country"])

    def by_email(self, email):
        email = email.strip().lower()
        return next((c for c in self.customers.values() if c["emailAddress"].lower() == email), None)

    def customer(self, p):
        c = self.customers.get(whole(p, "customer_id"))
        if c is None:
            raise Refused("Customer not found")
        return c

    def check_password(self, password):
        if not 6 <= len(password) <= 50:
            raise Refused("The password must have 6 to 50 characters")

    def customer_row(self, c):
        lifetime = c["rewardPointsAvailable"] + c["rewardPointsSpent"]
        level = [lv for lv in self.settings["loyalty_levels"] if lv["min_points"] <= lifetime][-1]
        row = {k: v for k, v in c.items() if k != "language"}
        row.update(loginPass="", statusCode=1, statusTitle="Active", authorizeNetProfileId="P%d" % c["id"],
                   loyaltyLevelId=level["id"], loyaltyLevelName=level["name"],
                   loyaltyLevelImportance=level["importance"],
                   loyaltyLevelExpiryDate="%d-12-31T00:00:00" % (ny_now().year + 1),
                   hoursBeforeDeparture=self.settings["cancel_hours_before"], partUseRewardPoints=False,
                   paymentCards=self.cards_of(c), rewardPointsExpiringSoon=self.expiring[c["id"]])
        return row

    def register(self, p):
        email = p.get("emailAddress", "").strip()
        if "@" not in email:
            raise Refused("Please give a valid email address")
        if self.by_email(email):
            raise Refused("Email already registered")
        self.check_password(p.get("password", ""))
        c = self.new_customer(email)
        self.apply_details(c, p)
        self.enrol(c, p["password"])
        return [{"customer_id": c["id"]}]

    def update(self, p):
        c = self.customer(p)
        other = self.by_email(p.get("emailAddress", c["emailAddress"]))
        if other is not None and other is not c:
            raise Refused("Email already registered")
        self.apply_details(c, p)
        c["dateLastUpdated"] = iso(ny_now())
        return [{"result": "updated"}]

    def password_update(self, p):
        c = self.customer(p)
        if p.get("old_password") != self.passwords[c["id"]]:
            raise Refused("The old password is wrong")
        self.check_password(p.get("password", ""))
        self.passwords[c["id"]] = p["password"]
        return [{"result": "updated"}]

    def login(self, p):
        c = self.by_email(p.get("email_address", ""))
        if c is None or self.passwords[c["id"]] != p.get("password"):
            raise Refused("Login not recognised")
        session = secrets.token_hex(16)
        self.sessions[session] = c["id"]
        c["dateLastLoggedIn"] = iso(ny_now())
        return [{"customer_id": c["id"], "login_session": session}]

    def auto_login(self, p):
        c = self.customers.get(self.sessions.get(p.get("login_session", "")))
        if c is None or c["id"] != whole(p, "customer_id") or self.by_email(p.get("email_address", "")) is not c:
            raise Refused("Session expired, please log in again")
        return [{"customer_id": c["id"], "login_session": p["login_session"]}]

    def customer_get(self, p):
        return [self.customer_row(self.customer(p))]

    # ---- payment cards ---------------------------------------------------------------------

    def add_card(self, c, number, name, month, year):
        digits = number.replace(" ", "")
        if not (digits.isdigit() and 12 <= len(digits) <= 19 and luhn_ok(digits)):
            raise Refused("Invalid card number")
        if not (month.isdigit() and 1 <= int(month) <= 12 and year.isdigit()):
            raise Refused("Invalid expiry date")
        now = ny_now()
        if (2000 + int(year) % 100, int(month)) < (now.year, now.month):
            raise Refused("This card has expired")
        if not name.strip():
            raise Refused("Please give the name on the card")
        card = {"id": self.new_id("card"), "customer_id": c["id"], "gatewayTag": "stand-in",
                "authorizeNetProfileId": "P%d" % c["id"], "nameOnCard": name.strip(), "last4Digits": digits[-4:],
                "expMonth": "%02d" % int(month), "expYear": "%02d" % (int(year) % 100), "cv2": "",
                "dateAdded": iso(now)}
        card["cardId"] = "C%d" % card["id"]
        self.cards[card["id"]] = card
        if digits in self.settings["declined_cards"]:
            self.declining.add(card["id"])

    def cards_of(self, c):
        return [card for card in self.cards.values() if card["customer_id"] == c["id"]]

    def card_add(self, p):
        self.add_card(self.customer(p), p.get("card_number", ""), p.get("card_holder_name", ""),
                      p.get("card_exp_month", ""), p.get("card_exp_year", ""))
        return [{"add_message": "Card added"}]

    def cards_get(self, p):
        return self.cards_of(self.customer(p))

    def card_delete(self, p):
        c, card = self.customer(p), self.cards.get(whole(p, "item_id"))
        if card is None or card["customer_id"] != c["id"]:
            raise Refused("Card not found")
        del self.cards[card["id"]]
        return [{"delete_message": "Card deleted"}]

    # ---- stations, routes, departures ------------------------------------------------------

    def locations(self, p):
        every = p.get("getAllStations") == "true"
        return [s for s in self.stations.values() if every or s["includeInSelectList"] == 1]

    def routes_get(self, p):
        return [{"origin_id": r["origin_id"], "destination_id": r["destination_id"]} for r in self.routes]

    def departure(self, dep_id):
        """(route index, route, NY wall-clock departure) of a departure id."""
        day, rest = divmod(dep_id, PER_DAY)
        index, slot = divmod(rest, PER_ROUTE)
        if dep_id <= 0 or index >= len(self.routes) or slot >= len(self.routes[index]["times"]):
            raise Refused("Departure not found")
        route = self.routes[index]
        hours, minutes = map(int, route["times"][slot].split(":"))
        return index, route, DAY0 + timedelta(days=day, hours=hours, minutes=minutes)

    def seats_left(self, dep_id):
        return self.departure(dep_id)[1]["seats"] - self.booked.get(dep_id, 0)

    def price_options(self, route, dep_id):
        return [dict(option, category="adult", price=fare, tax=0, service_charge=route["service_charge"],
                     listing_order=n + 1, scheduleItemId=dep_id)
                for n, (option, fare) in enumerate(zip(self.seed["price_options"], route["fares"]))]

    def departure_row(self, dep_id):
        index, route, leaves = self.departure(dep_id)
        seats, minutes = self.seats_left(dep_id), route["duration_mins"]
        return {"id": dep_id, "departure_id": dep_id, "origin_id": route["origin_id"],
                "destination_id": route["destination_id"], "departure_time": iso(leaves),
                "arrival_time": iso(leaves + timedelta(minutes=minutes)), "available_seats": seats,
                "sold_out": int(seats <= 0), "order_fee": route["order_fee"],
                "price": {"adult": min(route["fares"]), "tax": 0, "service_charge": route["service_charge"]},
                "rewardpoints_earn_rate": route["rewardpoints_earn_rate"],
                "rewardpoints_spend_rate": route["rewardpoints_spend_rate"], "operator": route["operator"],
                "class": route["class"], "product_title_en": route["title"],
                "product_subtitle_en": route["subtitle"], "duration_hrs": minutes // 60,
                "duration_mins": minutes % 60, "price_options": self.price_options(route, dep_id)}

    def departures_on(self, origin, destination, day_text, show_all):
        try:
            day = (datetime.strptime(day_text, "%Y-%m-%d") - DAY0).days
        except ValueError:
            raise Refused("Invalid date " + day_text)
        rows = [self.departure_row(day * PER_DAY + index * PER_ROUTE + slot)
                for index, r in enumerate(self.routes)
                if (r["origin_id"], r["destination_id"]) == (origin, destination) for slot in range(len(r["times"]))]
        now = iso(ny_now())
        return [r for r in rows if show_all or (not r["sold_out"] and r["departure_time"] > now)]

    def departures(self, p):
        origin, destination, show_all = whole(p, "origin_id"), whole(p, "destination_id"), p.get("display_all") == "1"
        rows = self.departures_on(origin, destination, p.get("departure_date", ""), show_all)
        if p.get("return_date"):
            rows += self.departures_on(destination, origin, p["return_date"], show_all)
        return rows

    # ---- orders ----------------------------------------------------------------------------

    def order(self, p, c):
        order = self.orders.get(whole(p, "order_id"))
        if order is None or order["customer"] != c["id"]:
            raise Refused("Order not found")
        return order

    def set_offer(self, order, offer_id):
        if offer_id > 0 and offer_id not in self.offers:
            raise Refused("Invalid code")
        order["offer"] = self.offers.get(offer_id)

    def totals(self, order):
        items = order["items"]
        routes = [self.routes[item["route"]] for item in items]
        gross = r2(sum(r2(item["qty"] * item["option"]["price"]) for item in items))
        order_fee = max(r["order_fee"] for r in routes)
        service = r2(sum(r["service_charge"] * item["qty"] for r, item in zip(routes, items)))
        offer, discount = order["offer"], 0.0
        if offer:
            discount = r2(gross * offer["percent"] / 100) if "percent" in offer else min(offer["amount"], gross)
        fees, first = r2(order_fee + service), routes[0]
        before_points = r2(gross + fees - discount)
        points_value = r2(order["points"] / first["rewardpoints_spend_rate"])
        return {"gross": gross, "order_fee": order_fee, "service": service, "fees": fees, "discount": discount,
                "before_points": before_points, "points_value": points_value,
                "due": r2(before_points - points_value),
                "earn": math.floor(r2(gross - discount) * first["rewardpoints_earn_rate"])}

    def orders_add(self, p, client):
        c, now = self.customer(p), ny_now()
        legs = [p.get(name, "").split(",") for name in ("departure_ids", "startStation_ids", "endStation_ids", "ticket_type")]
        qty, wheelchair = whole(p, "nb_adults"), whole(p, "nb_adultsWheelchair")
        if len(set(map(len, legs))) != 1:
            raise Refused("The journey is incomplete")
        if qty < 1 or not 0 <= wheelchair <= qty:
            raise Refused("Invalid number of travellers")
        items = []
        for dep_text, start, end, kind in zip(*legs):
            dep_id = as_int(dep_text, "departure")
            index, route, leaves = self.departure(dep_id)
            if [str(route["origin_id"]), str(route["destination_id"])] != [start, end]:
                raise Refused("The departure doesn't serve these stations")
            if leaves <= now:
                raise Refused("This departure has left")
            if self.seats_left(dep_id) < qty:
                raise Refused("Not enough seats left on this departure")
            option = next((o for o in self.price_options(route, dep_id) if o["type"] == kind), None)
            if option is None:
                raise Refused("Unknown ticket type " + kind)
            items.append({"orderItemId": self.new_id("item"), "departure": dep_id, "route": index, "qty": qty,
                          "wheelchair": wheelchair, "option": option, "status": 0})
        traveller = [p.get("traveler_first_name", "").strip() or c["firstName"],
                     p.get("traveler_last_name", "").strip() or c["lastName"]]
        order = {"id": self.new_id("order"), "customer": c["id"], "items": items, "status": 0, "points": 0,
                 "traveller": " ".join(traveller), "date": iso(now), "ip": client, "card": None,
                 "transactionId": "", "earned": 0}
        self.set_offer(order, whole(p, "offer_id"))
        self.orders[order["id"]] = order
        due = self.totals(order)["due"]
        return [{"order_id": order["id"], "departure_id": item["departure"], "item_price": item["option"]["price"],
                 "order_total": due} for item in items]

    def order_row(self, order):
        c, t, offer = self.customers[order["customer"]], self.totals(order), order["offer"] or {}
        return {"id": order["id"], "orderIdLegacy": "GB%d" % order["id"], "billingAddressId": c["id"],
                "currency": self.settings["currency"], "orderStatus": order["status"],
                "orderStatusDesc": ORDER_STATUS[order["status"]], "paymentAuthorised": order["status"],
                "transactionId": order["transactionId"], "countryDetected": c["country"],
                "customerLangauge": c["language"], "ipAddress": order["ip"], "transactionTotal": t["due"],
                "transactionTotalDiscount": t["discount"], "rewardPointsEarned": order["earned"] or t["earn"],
                "rewardPointsSpent": order["points"], "ordersOfferId": offer.get("id", 0),
                "offerCode": offer.get("code", ""), "affiliateId": 0, "affiliateIdRef": "",
                "orderDate": order["date"], "title": c["custTitle"], "titleFull": c["custTitleDesc"],
                "firstName": c["firstName"], "lastName": c["lastName"],
                "fullName": (c["firstName"] + " " + c["lastName"]).strip(), "emailAddress": c["emailAddress"],
                "country": c["country"], "countryName": c["countryName"], "telNum": c["telNum"],
                "travelerName": order["traveller"], "order_fee": t["order_fee"], "itemsFeesValue": t["service"],
                "bookingFeesTotal": t["fees"]}

    def orders_get(self, p):
        return [self.order_row(self.order(p, self.customer(p)))]

    def values_update(self, p):
        c = self.customer(p)
        order = self.order(p, c)
        if order["status"] != 0:
            raise Refused("This order has already been paid")
        self.set_offer(order, whole(p, "Offer_id"))
        return [{"order_id": order["id"]}]

    def offer_check(self, p):
        code = p.get("offer_code", "").strip().upper()
        offer = next((o for o in self.offers.values() if o["code"] == code), None)
        if offer is None:
            raise Refused("Invalid code")
        return [{"offer_id": offer["id"]}]

    def points_spent(self, p):
        c = self.customer(p)
        order = self.order(p, c)
        points = whole(p, "reward_points_spent")
        if order["status"] != 0:
            raise Refused("This order has already been paid")
        if not 0 <= points <= c["rewardPointsAvailable"]:
            raise Refused("Not enough reward points")
        self.set_offer(order, whole(p, "offer_id"))
        order["points"] = points
        t = self.totals(order)
        if t["due"] < 0:
            order["points"] = 0
            raise Refused("More points than the booking is worth")
        return [{"transaction_total": t["due"]}]

    def process(self, p):
        c = self.customer(p)
        order = self.order(p, c)
        if order["status"] == 1:  # the app re-sends a request that timed out
            return [{"order_id": order["id"], "result": "processed"}]
        t = self.totals(order)
        try:
            total = float(p.get("order_total", ""))
        except ValueError:
            raise Refused("Invalid order total")
        if abs(total - t["due"]) >= 0.005:
            raise Refused("The order total has changed, please check it")
        if order["points"] > c["rewardPointsAvailable"]:
            raise Refused("Not enough reward points")
        for item in order["items"]:
            if self.seats_left(item["departure"]) < item["qty"]:
                raise Refused("Not enough seats left on this departure")
            if self.departure(item["departure"])[2] <= ny_now():
                raise Refused("This departure has left")
        if t["due"] > 0:
            card = self.cards.get(whole(p, "card_item_id"))
            if card is None or card["customer_id"] != c["id"]:
                raise Refused("Please choose a payment card")
            if card["id"] in self.declining:
                raise Refused("Card declined")
            order["card"] = card["id"]
            self.payments.append({"order": order["id"], "card": card["id"], "last4Digits": card["last4Digits"],
                                  "amount": t["due"], "at": iso(ny_now())})
        for item in order["items"]:
            self.booked[item["departure"]] = self.booked.get(item["departure"], 0) + item["qty"]
        c["rewardPointsAvailable"] += t["earn"] - order["points"]
        c["rewardPointsSpent"] += order["points"]
        order.update(status=1, earned=t["earn"], transactionId="T%d-%s" % (order["id"], secrets.token_hex(4)))
        return [{"order_id": order["id"], "result": "processed"}]

    def item_total(self, order, item):
        """What the journey cost: its fare less its share of the order's discount."""
        t, gross = self.totals(order), r2(item["qty"] * item["option"]["price"])
        return r2(gross - (t["discount"] * gross / t["gross"] if t["gross"] else 0))

    def deadline(self, item):
        """Last moment (UTC) for cancelling a journey."""
        leaves = self.departure(item["departure"])[2].replace(tzinfo=NY)
        cutoff = leaves - timedelta(hours=self.settings["cancel_hours_before"])
        return cutoff.astimezone(timezone.utc).replace(tzinfo=None)

    def item_row(self, order, item):
        index, route, leaves = self.departure(item["departure"])
        start, end = self.stations[route["origin_id"]], self.stations[route["destination_id"]]
        price, total = item["option"]["price"], self.item_total(order, item)
        return {"orderItemId": item["orderItemId"], "orderId": order["id"], "productId": index + 1,
                "itemQuantity": item["qty"], "itemQuantityWheelchair": item["wheelchair"],
                "itemPriceNormal": price, "itemDiscountPercent": (order["offer"] or {}).get("percent", 0),
                "itemPrice": price, "itemDiscountTotal": r2(item["qty"] * price - total), "itemTotal": total,
                "itemCurrency": self.settings["currency"], "dated": order["date"],
                "scheduleItemId": item["departure"], "scheduledDateTime": iso(leaves),
                "departStationId": start["id"], "arriveStationId": end["id"], "productTitleEn": route["title"],
                "productCode": item["option"]["type"], "maxQtySelectable": route["seats"],
                "departStationName": start["stationName"], "arriveStationName": end["stationName"],
                "departStationNameFull": start["stationName"] + ", " + start["stationAddress"],
                "arriveStationNameFull": end["stationName"] + ", " + end["stationAddress"],
                "orderStatus": order["status"], "orderStatusDesc": ORDER_STATUS[order["status"]],
                "totalDeparted": item["qty"] if leaves <= ny_now() else 0,
                "cancelableUntilUTC": iso(self.deadline(item)), "price_option": item["option"]}

    def items_get(self, p):
        c = self.customer(p)
        order_status, item_status = whole(p, "order_status_code", 1), whole(p, "order_item_status_code", 0)
        rows = [self.item_row(o, item) for o in self.orders.values() if o["customer"] == c["id"]
                and o["status"] == order_status for item in o["items"] if item["status"] == item_status]
        return sorted(rows, key=lambda r: (r["orderId"], r["orderItemId"]), reverse=p.get("order_orderBy_desc") == "1")

    def item_cancel(self, p):
        c = self.customer(p)
        order = self.order(p, c)
        item = next((i for i in order["items"] if i["orderItemId"] == whole(p, "order_item_id")), None)
        if item is None or order["status"] != 1:
            raise Refused("Journey not found")
        if item["status"] != 0:
            raise Refused("This journey is already cancelled")
        if not item["option"]["refundable"]:
            raise Refused("This ticket can't be cancelled")
        if datetime.now(timezone.utc).replace(tzinfo=None) >= self.deadline(item):
            raise Refused("It's too late to cancel this journey")
        item["status"] = 1
        self.booked[item["departure"]] -= item["qty"]
        refund = self.item_total(order, item)
        if order["card"] is None:  # paid with points: they come back
            c["rewardPointsAvailable"] += round(refund * self.routes[item["route"]]["rewardpoints_spend_rate"])
        self.refunds.append({"order": order["id"], "item": item["orderItemId"], "amount": refund,
                             "card": order["card"], "at": iso(ny_now())})
        return [{"result": "cancelled"}]

    # ---- FAQ, contact, news ----------------------------------------------------------------

    def faq_categories(self, p):
        return [dict(c, disabled=0, discontinued=0) for c in self.categories.values()]

    def faq_items(self, p):
        return [dict(i, categoryTitleEn=self.categories[i["faqCategoryId"]]["categoryTitleEn"], disabled=0)
                for i in self.seed["faq_items"]]

    def contact(self, p):
        if "@" not in p.get("email_address", "") or not p.get("comments", "").strip():
            raise Refused("Please give your email address and a message")
        self.messages.append(dict(p, received=iso(ny_now())))
        return [{"add_message": "Message sent"}]

    def rss(self):
        fields = ("title", "guid", "link", "description", "pubDate")
        items = "".join("<item>%s</item>" % "".join("<%s>%s</%s>" % (f, escape(n[f]), f) for f in fields)
                        for n in self.seed["news"])
        return ('<?xml version="1.0" encoding="UTF-8"?>\n<rss version="2.0"><channel><title>News</title>'
                "<link>/rssFeed/</link><description>Bus company news</description>%s</channel></rss>" % items)


ACTIONS = {
    "Customer/PostCustomerLogin": BusCompany.login, "Customer/PostCustomerAutoLogin": BusCompany.auto_login,
    "Customer/GetCustomerGet": BusCompany.customer_get, "Customer/GetCustomerRegister": BusCompany.register,
    "Customer/GetCustomerUpdate": BusCompany.update, "Customer/PostCustomerPasswordUpdate": BusCompany.password_update,
    "PaymentCards/PostPaymentCardsAdd": BusCompany.card_add, "PaymentCards/PostPaymentCardsGet": BusCompany.cards_get,
    "PaymentCards/DeletePaymentCardsDelete": BusCompany.card_delete, "Locations/Get": BusCompany.locations,
    "Routes/Get": BusCompany.routes_get, "Departures/Get": BusCompany.departures,
    "Orders/PostOrdersAdd": BusCompany.orders_add, "Orders/PostOrdersGet": BusCompany.orders_get,
    "Orders/PostOrdersValuesUpdate": BusCompany.values_update, "Offers/GetOffersCheckValid": BusCompany.offer_check,
    "Orders/PostOrdersRewardPointSpent": BusCompany.points_spent, "Orders/PostOrdersProcess": BusCompany.process,
    "Orders/PostOrdersItemsGet": BusCompany.items_get, "Orders/PostOrdersItemCancel": BusCompany.item_cancel,
    "Faq/GetFaqCategoriesGet": BusCompany.faq_categories, "Faq/GetFaqItemsGet": BusCompany.faq_items,
    "Contact/GetContactMessageAdd": BusCompany.contact,
}
# The app shows a cancel refusal's text only when Data is an empty list; elsewhere Data is null.
EMPTY_DATA_ON_ERROR = {"Orders/PostOrdersItemCancel"}


class Handler(BaseHTTPRequestHandler):
    company = None
    authorization = None

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path.rstrip("/").endswith("/rssFeed"):
            return self.reply("application/rss+xml; charset=utf-8", self.company.rss())
        params = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        length = int(self.headers.get("Content-Length") or 0)
        if length:  # POST and DELETE forms, UTF-8 unless the Content-Type names a charset
            body = self.rfile.read(length).decode("latin-1")
            charset = self.headers.get_content_charset("utf-8")
            params.update({k: v[-1] for k, v in parse_qs(body, keep_blank_values=True, encoding=charset).items()})
        controller = "/".join(url.path.strip("/").split("/")[-2:])
        data, error = None, ""
        if self.headers.get("Authorization") != self.authorization:
            error = "Not authorised"
        elif controller not in ACTIONS:
            error = "Unknown controller " + controller
        else:
            try:
                with self.company.lock:
                    if controller == "Orders/PostOrdersAdd":
                        data = self.company.orders_add(params, self.client_address[0])
                    else:
                        data = ACTIONS[controller](self.company, params)
            except Refused as refusal:
                data, error = ([] if controller in EMPTY_DATA_ON_ERROR else None), str(refusal)
            except Exception:
                traceback.print_exc()
                error = "Server error"
        self.reply("application/json; charset=utf-8", json.dumps([{"Data": data, "Error": error}]))

    do_POST = do_DELETE = do_GET

    def reply(self, content_type, text):
        body = text.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Stand-in for the bus company's API server.")
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--user", default="quavoza-app", help="Basic auth user (the app's api_user)")
    parser.add_argument("--password", default="stand-in-secret", help="Basic auth password (the app's api_pass)")
    parser.add_argument("--seed", default=os.path.join(here, "seed.json"))
    args = parser.parse_args()
    with open(args.seed, encoding="utf-8") as seed:
        Handler.company = BusCompany(json.load(seed))
    credentials = base64.b64encode(("%s:%s" % (args.user, args.password)).encode("utf-8")).decode("ascii")
    Handler.authorization = "Basic " + credentials
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("Stand-in API server on http://%s:%d/" % (args.host, args.port), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
