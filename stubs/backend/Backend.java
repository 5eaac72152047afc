/*
 * Stand-in for the web services of the app's backend, which can't be had here. One JDK-only
 * program (java stubs/backend/Backend.java, from the repository root; root for the port) answering on
 * 127.0.0.1:443 only (https, self-signed certificate in server.p12, trusted through trust.jks; both with
 * password changeit): the app's calls go over TLS, and a cleartext call finds no server. stubs/hosts
 * points every host name the app calls here.
 * It answers by the last path segment of the URL (services?for=login by its "for"), takes the form fields
 * from the query string and the urlencoded body, keeps its state in memory and starts from seed.txt.
 *
 * Demo client (seeded, activated): demo@example.com (or mobile 9876543210), password demo123, wallet 500,
 * with one booking in each of pending, accepted, completed and cancelled.
 *
 * Beyond the app's own calls: sms_outbox (field mobile_no) answers the last text this server "sent" to a
 * mobile (msg) and its code (code): the activation code of register_client, the code of edit_profile;
 * rsa_decrypt (field enc_val) answers in msg the text the card page encrypted with get_rsa_key's key.
 * booking_for_mobik counts a payment as paid when its status holds "success" (not "unsuccess") or is
 * "paid"/"captured"; any other status is declined. Any path ending in .png answers a 1x1 image.
 */
import com.sun.net.httpserver.*;
import javax.net.ssl.*;
import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
	static final Path DIR = Path.of(System.getProperty("backend.dir", "stubs/backend"));
	static final double RADIUS_KM = 10;
	static final Map<String, Function<Map<String, String>, String>> ROUTES = new HashMap<>();
	static final Map<String, Map<String, String>> clients = new LinkedHashMap<>(), providers = new LinkedHashMap<>(),
			services = new LinkedHashMap<>(), coupons = new HashMap<>(), help = new LinkedHashMap<>(),
			bookings = new LinkedHashMap<>(), orders = new HashMap<>(), sms = new HashMap<>();
	static final Map<String, String> reasons = new LinkedHashMap<>(), content = new HashMap<>();
	static final List<Map<String, String>> payments = new ArrayList<>(), tickets = new ArrayList<>();
	static final Random RND = new Random();
	static int nextClient = 1, nextBooking = 101, nextOrder = 5001;
	static String rsaPublicKey;
	static KeyPair rsaKeys;
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	public static void main(String[] args) throws Exception {
		seed();
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		do {
			rsaKeys = gen.generateKeyPair();
			rsaPublicKey = Base64.getEncoder().encodeToString(rsaKeys.getPublic().getEncoded());
		} while (rsaPublicKey.contains("ERROR")); // the card page takes a key holding "ERROR" for a failure
		routes();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] pass = "changeit".toCharArray();
		try (InputStream in = Files.newInputStream(DIR.resolve("server.p12"))) { ks.load(in, pass); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", Backend::handle);
		https.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		https.start();
		System.out.println("Backend stand-in listening on 127.0.0.1:443");
	}

	// ---------- seed ----------
	static void seed() throws IOException {
		for (String line : Files.readAllLines(DIR.resolve("seed.txt"), UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] p = line.split("\\|", -1);
			switch (p[0]) {
			case "service" -> services.put(p[1], map("id", p[1], "name", p[2], "price", p[3]));
			case "provider" -> providers.put(p[1], map("id", p[1], "service_id", p[2], "fullname", p[3], "latitude", p[4],
					"longitude", p[5], "rating", p[6], "booking_count", p[7], "mobile_no", p[8], "img", p[9]));
			case "coupon" -> coupons.put(p[1].toUpperCase(), map("kind", p[2], "value", p[3]));
			case "reason" -> reasons.put(p[1], p[2]);
			case "help" -> help.put(p[1], map("id", p[1], "parent_id", p[2], "title", p[3], "desc", p[4]));
			case "content" -> content.put(p[1], p[2]);
			case "client" -> {
				nextClient = Integer.parseInt(p[1]);
				newClient(p[2], p[3], p[4], p[5], "").putAll(map("wallet", money(p[6]), "referral_code", p[7], "active", "1"));
			}
			case "booking" -> {
				Map<String, String> b = newBooking(clients.get(p[1]), services.get(p[2]), p[3], p[4], p[5], p[6], p[7]);
				if (p[8].equals("accepted") || p[8].equals("completed")) pay(b, "Success");
				if (p[8].equals("cancelled")) cancel(b, reasons.values().iterator().next());
				if (p[8].equals("completed")) b.putAll(map("client_status", "completed", "rating", p[9], "feedback", p[10]));
			}
			}
		}
	}

	static void routes() {
		ROUTES.put("register_client", Backend::registerClient);
		ROUTES.put("register_activate_key_new", Backend::activate);
		ROUTES.put("login", Backend::login);
		ROUTES.put("profile_client", Backend::profile);
		ROUTES.put("edit_profile", Backend::editProfile);
		ROUTES.put("verify_edit_profile", Backend::verifyEditProfile);
		ROUTES.put("change_password", Backend::changePassword);
		ROUTES.put("wallet_client", f -> withClient(f, "client_id", c -> ok("client_wallet_amount", c.get("wallet"))));
		ROUTES.put("add_wallet_amount", Backend::addWalletAmount);
		ROUTES.put("add_wallet_amount_without_gateway", Backend::addWalletWithoutGateway);
		ROUTES.put("check_coupon_code", Backend::checkCoupon);
		ROUTES.put("get_rsa_key", f -> rsaPublicKey);
		ROUTES.put("rsa_decrypt", Backend::rsaDecrypt);
		ROUTES.put("near_lat_long", Backend::nearLatLong);
		ROUTES.put("book_service", Backend::bookService);
		ROUTES.put("booking_for_mobik", Backend::bookingForMobik);
		ROUTES.put("bookings_client_history_pending", f -> history(f, "booking_data", "unpaid", "pending"));
		ROUTES.put("bookings_client_history_accept", f -> history(f, "booking_data", "paid", "pending"));
		ROUTES.put("bookings_client_history_completed", f -> history(f, "listing", null, "completed"));
		ROUTES.put("bookings_client_history_cancelled", f -> history(f, "booking_data", null, "cancelled"));
		ROUTES.put("cancel_resons", f -> ok("reson_list", arr(reasons.entrySet().stream()
				.map(e -> json("id", e.getKey(), "reason", e.getValue())).toList())));
		ROUTES.put("cancel_service_client", Backend::cancelService);
		ROUTES.put("completed_feedback_client", Backend::feedback);
		ROUTES.put("send_invoice_to_client", Backend::sendInvoice);
		ROUTES.put("payment_history", Backend::paymentHistory);
		ROUTES.put("about_us", f -> ok("about_us", content.get("about_us")));
		ROUTES.put("get_content_by_handler", f -> content.containsKey(f.get("handler"))
				? ok("about_us", content.get(f.get("handler"))) : fail("No content for handler " + f.get("handler") + "."));
		ROUTES.put("getHelpInfo", Backend::helpInfo);
		ROUTES.put("support", Backend::support);
		ROUTES.put("create_referral", f -> withClient(f, "user_id", c -> ok("referralCode", c.get("referral_code"))));
		ROUTES.put("sms_outbox", f -> sms.containsKey(f.get("mobile_no"))
				? ok("msg", sms.get(f.get("mobile_no")).get("msg"), "code", sms.get(f.get("mobile_no")).get("code"))
				: fail("No text sent to " + f.get("mobile_no") + "."));
	}

	// ---------- clients ----------
	static Map<String, String> newClient(String name, String email, String mobile, String password, String referredBy) {
		String id = String.valueOf(nextClient++);
		Map<String, String> c = map("id", id, "fullname", name, "email", email, "mobile_no", mobile, "password", password,
				"wallet", "0", "referral_code", "EML" + (1000 + Integer.parseInt(id)), "referred_by", referredBy,
				"activation_code", code(), "active", "0", "rating", "0", "address", "");
		clients.put(id, c);
		return c;
	}

	static String registerClient(Map<String, String> f) {
		String name = f.getOrDefault("fullname", ""), email = f.getOrDefault("email", ""),
				mobile = f.getOrDefault("mobile_no", ""), password = f.getOrDefault("password", "");
		if (name.isBlank() || email.isBlank() || mobile.isBlank() || password.isBlank()) return fail("All fields are required.");
		if (findClient(email) != null || findClient(mobile) != null) return fail("Email or mobile number is already registered.");
		Map<String, String> c = newClient(name, email, mobile, password, f.getOrDefault("referral_code", ""));
		text(mobile, "Your activation code is " + c.get("activation_code") + ".", c.get("activation_code"));
		return ok("msg", "Registration successful. Please verify your mobile number.",
				"client_data", obj(c, "id", "fullname", "email", "mobile_no", "activation_code"));
	}

	static String activate(Map<String, String> f) {
		Map<String, String> c = clients.get(f.get("id"));
		if (c == null || !c.get("activation_code").equals(f.get("activation_code"))) return fail("Invalid activation code.");
		c.put("active", "1");
		return ok("user_info", json("msg", "Your mobile number is verified. Welcome " + c.get("fullname") + "!",
				"password", c.get("password"), "email", c.get("email"), "mobile_no", c.get("mobile_no"), "id", c.get("id"),
				"fullname", c.get("fullname")));
	}

	static String login(Map<String, String> f) {
		Map<String, String> c = findClient(f.getOrDefault("username", ""));
		if (c == null || !c.get("password").equals(f.get("password")))
			return json("errCode", "1", "response", "failed: wrong username or password", "msg", "Wrong username or password.");
		return ok("msg", "Login successful.", "client_data", obj(c, "id", "fullname", "email", "mobile_no"));
	}

	static String profile(Map<String, String> f) {
		return withClient(f, "client_id", c -> ok("profile_data", arr(List.of(obj(c, "id", "fullname", "email", "mobile_no", "rating", "address")))));
	}

	static String editProfile(Map<String, String> f) {
		Map<String, String> c = clients.get(f.get("user_id"));
		String name = f.getOrDefault("fullname", ""), mobile = f.getOrDefault("mobile_no", "");
		if (c == null) return json("errCode", "3", "msg", "Unknown client.");
		if (name.isBlank() || !mobile.matches("\\d{10}")) return json("errCode", "3", "msg", "Enter your name and a 10 digit mobile number.");
		Map<String, String> other = findClient(mobile);
		if (other != null && other != c) return json("errCode", "3", "msg", "This mobile number is already registered.");
		c.put("fullname", name);
		c.put("address", f.getOrDefault("address", c.get("address")));
		if (mobile.equals(c.get("mobile_no"))) return ok("msg", "Profile updated successfully.");
		c.putAll(map("pending_mobile", mobile, "pending_code", code()));
		text(mobile, "Your verification code is " + c.get("pending_code") + ".", c.get("pending_code"));
		String msg = "Profile updated. Enter the verification code sent to " + mobile + ".";
		return json("errCode", "2", "user_info", msg, "msg", msg);
	}

	static String verifyEditProfile(Map<String, String> f) {
		Map<String, String> c = clients.get(f.get("client_id"));
		if (c == null || c.get("pending_code") == null || !c.get("pending_code").equals(f.get("code")))
			return fail("Invalid verification code.");
		c.put("mobile_no", c.remove("pending_mobile"));
		c.remove("pending_code");
		return ok("msg", "Your mobile number is verified.", "mobile_no", c.get("mobile_no"));
	}

	static String changePassword(Map<String, String> f) {
		return withClient(f, "user_id", c -> {
			if (!c.get("password").equals(f.get("old_password"))) return fail("Old password is incorrect.");
			if (f.getOrDefault("new_password", "").isEmpty()) return fail("Enter a new password.");
			c.put("password", f.get("new_password"));
			return ok("msg", "Password changed successfully.");
		});
	}

	// ---------- wallet and coupons ----------
	/** {discount, net} for amount with coupon code, or null for an unknown code (a blank code, or Add_Wallet's
	 * "null" when no coupon was applied, gives no discount). */
	static BigDecimal[] discount(String amount, String code) {
		BigDecimal a = new BigDecimal(amount.trim()), d = BigDecimal.ZERO;
		if (code != null && !code.isBlank() && !code.equals("null")) {
			Map<String, String> cp = coupons.get(code.trim().toUpperCase());
			if (cp == null) return null;
			BigDecimal v = new BigDecimal(cp.get("value"));
			d = cp.get("kind").equals("flat") ? v.min(a) : a.multiply(v).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
		}
		return new BigDecimal[] { d, a.subtract(d) };
	}

	static String checkCoupon(Map<String, String> f) {
		if (clients.get(f.get("user_id")) == null) return fail("Unknown client.");
		if (f.getOrDefault("coupon_code", "").isBlank()) return fail("Please enter a coupon code.");
		// After_HomeScreen checks a coupon before the booking exists: it sends the service instead of an amount
		String amt = isAmount(f.get("booking_amount")) ? f.get("booking_amount")
				: services.containsKey(f.get("service_id")) ? services.get(f.get("service_id")).get("price") : null;
		if (amt == null) return fail("Invalid amount.");
		BigDecimal[] d = discount(amt, f.get("coupon_code"));
		if (d == null) return fail("Invalid coupon code.");
		return ok("msg", json("discount_amount", money(d[0]), "net_aomunt", money(d[1])));
	}

	static String addWalletAmount(Map<String, String> f) {
		return withClient(f, "client_id", c -> {
			if (!isAmount(f.get("amount"))) return fail("Invalid amount.");
			if (discount("0", f.get("coupon_code")) == null) return fail("Invalid coupon code.");
			String actual = isAmount(f.get("actual_amount")) ? f.get("actual_amount") : f.get("amount");
			Map<String, String> o = map("order_id", "EML" + nextOrder++, "kind", "wallet", "client_id", c.get("id"),
					"amount", money(new BigDecimal(f.get("amount"))), "credit", money(new BigDecimal(actual)),
					"coupon_code", f.getOrDefault("coupon_code", ""), "paid", "0");
			orders.put(o.get("order_id"), o);
			record(c, o, "credit", "Wallet recharge", o.get("amount"), f.getOrDefault("pay_from", ""), "Pending");
			return json("errCode", "payu".equalsIgnoreCase(f.get("pay_from")) ? "-2" : "-1", "msg", "Order created.",
					"dataval", json("order_id", o.get("order_id"), "amount", o.get("amount")));
		});
	}

	static String addWalletWithoutGateway(Map<String, String> f) {
		return withClient(f, "client_id", c -> {
			if (!isAmount(f.get("amount"))) return fail("Invalid amount.");
			BigDecimal[] d = discount(f.get("amount"), f.get("coupon_code"));
			if (d == null) return fail("Invalid coupon code.");
			if (d[1].signum() > 0) return fail("Rs. " + money(d[1]) + " has to be paid through a payment gateway.");
			String amt = money(new BigDecimal(f.get("amount")));
			credit(c, amt);
			Map<String, String> o = map("order_id", "EML" + nextOrder++, "coupon_code", f.get("coupon_code"));
			record(c, o, "credit", "Wallet recharge", amt, "Coupon", "Success");
			return ok("msg", "Rs. " + amt + " has been added to your wallet.");
		});
	}

	/** The card gateway's side, for tests: enc_val (Base64, RSA/ECB/PKCS1Padding with the served key) decrypted. */
	static String rsaDecrypt(Map<String, String> f) {
		try {
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(javax.crypto.Cipher.DECRYPT_MODE, rsaKeys.getPrivate());
			return ok("msg", new String(c.doFinal(Base64.getMimeDecoder().decode(f.getOrDefault("enc_val", ""))), UTF_8));
		} catch (GeneralSecurityException | IllegalArgumentException e) { return fail("Cannot decrypt enc_val: " + e.getMessage()); }
	}

	// ---------- providers and bookings ----------
	static String nearLatLong(Map<String, String> f) {
		double lat, lng;
		try { lat = Double.parseDouble(f.get("lat")); lng = Double.parseDouble(f.get("long")); }
		catch (Exception e) { return fail("Your location is not known."); }
		List<String> near = providers.values().stream().filter(p -> p.get("service_id").equals(f.get("service_id"))
				&& km(lat, lng, p) <= RADIUS_KM).map(p -> obj(p, "id", "fullname", "latitude", "longitude", "rating",
				"booking_count", "img")).toList();
		if (near.isEmpty()) return fail("No service provider found near your location.");
		return ok("msg", near.size() + " service provider(s) found near you.", "lat_long", arr(near));
	}

	static double km(double lat, double lng, Map<String, String> p) {
		double la = Math.toRadians(Double.parseDouble(p.get("latitude")) - lat), lo = Math.toRadians(Double.parseDouble(p.get("longitude")) - lng);
		double h = Math.pow(Math.sin(la / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(Double.parseDouble(p.get("latitude")))) * Math.pow(Math.sin(lo / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	static Map<String, String> newBooking(Map<String, String> c, Map<String, String> s, String type, String dateTime,
			String lat, String lng, String location) {
		String id = String.valueOf(nextBooking++);
		Map<String, String> b = map("id", id, "order_id", "EML" + nextOrder++, "kind", "booking", "client_id", c.get("id"),
				"service_id", s.get("id"), "service_name", s.get("name"), "service_type", type, "service_date", dateTime,
				"booking_date", now(), "lat", lat, "long", lng, "service_location", location, "amount", s.get("price"),
				"discount_amount", "0", "coupon_code", "", "paid", "0", "client_status", "pending", "provider_id", "null",
				"rating", "0", "feedback", "", "cancel_reason", "", "invoice_id", "");
		bookings.put(id, b);
		orders.put(b.get("order_id"), b);
		return b;
	}

	static String bookService(Map<String, String> f) {
		return withClient(f, "client_id", c -> {
			Map<String, String> s = services.get(f.get("service_id"));
			if (s == null) return fail("Please select a service.");
			if (f.getOrDefault("date_time", "").isBlank()) return fail("Please give the date and time of the service.");
			BigDecimal[] d = discount(s.get("price"), f.get("coupon_code"));
			if (d == null) return fail("Invalid coupon code.");
			Map<String, String> b = newBooking(c, s, f.getOrDefault("type", ""), f.get("date_time"), f.getOrDefault("lat", ""),
					f.getOrDefault("long", ""), f.getOrDefault("location", ""));
			b.putAll(map("amount", money(d[1]), "discount_amount", money(d[0]), "coupon_code", f.getOrDefault("coupon_code", "")));
			record(c, b, "debit", b.get("service_name"), b.get("amount"), "", "Pending");
			return ok("msg", s.get("name") + " booked for " + b.get("service_date") + ". Please pay Rs. " + b.get("amount") + ".",
					"order_id", b.get("order_id"), "amount", b.get("amount"), "booking_id", b.get("id"));
		});
	}

	/** Marks the order paid: a booking is confirmed (awarded to the nearest provider), a wallet order credits the wallet. */
	static void pay(Map<String, String> o, String status) {
		o.put("paid", "1");
		Map<String, String> c = clients.get(o.get("client_id"));
		if (o.get("kind").equals("wallet")) credit(c, o.get("credit"));
		else {
			o.put("invoice_id", "INV" + o.get("id"));
			try {
				double lat = Double.parseDouble(o.get("lat")), lng = Double.parseDouble(o.get("long"));
				providers.values().stream().filter(p -> p.get("service_id").equals(o.get("service_id")) && km(lat, lng, p) <= RADIUS_KM)
						.min(Comparator.comparingDouble(p -> km(lat, lng, p))).ifPresent(p -> {
							o.put("provider_id", p.get("id"));
							p.put("booking_count", String.valueOf(Integer.parseInt(p.get("booking_count")) + 1));
						});
			} catch (NumberFormatException e) { /* no location: the job stays unawarded */ }
		}
		Map<String, String> pm = payments.stream().filter(p -> o.get("order_id").equals(p.get("transection_id"))).findFirst()
				.orElseGet(() -> record(c, o, o.get("kind").equals("wallet") ? "credit" : "debit", o.getOrDefault("service_name", "Wallet recharge"), o.get("amount"), "", ""));
		pm.putAll(map("status", "Success", "remark", status, "invoice_id", o.getOrDefault("invoice_id", "")));
	}

	static String bookingForMobik(Map<String, String> f) {
		Map<String, String> o = orders.get(f.get("orderid"));
		if (o == null) return json("errCode", "0", "msg", "No such order: " + f.get("orderid") + ".");
		String status = f.getOrDefault("status", "");
		String s = status.toLowerCase();
		boolean paid = (s.contains("success") && !s.contains("unsuccess")) || s.equals("paid") || s.equals("captured");
		if (!f.getOrDefault("coupon_code", "").isBlank()) o.put("coupon_code", f.get("coupon_code"));
		if (paid && !o.get("paid").equals("1")) pay(o, status);
		else if (!paid && o.get("paid").equals("0")) payments.stream().filter(p -> o.get("order_id").equals(p.get("transection_id")))
				.forEach(p -> p.putAll(map("status", "Failed", "remark", status)));
		String name = o.getOrDefault("service_name", "Wallet recharge");
		return json("errCode", paid ? "-1" : "1", "msg", paid ? "Payment received." : "Payment declined: " + status,
				"service_name", name, "service_date", o.getOrDefault("service_date", ""), "service_type", o.getOrDefault("service_type", ""));
	}

	static String history(Map<String, String> f, String field, String payment, String clientStatus) {
		return withClient(f, "client_id", c -> {
			List<String> list = new ArrayList<>();
			for (Map<String, String> b : bookings.values()) {
				if (!b.get("client_id").equals(c.get("id")) || !b.get("client_status").equals(clientStatus)) continue;
				if (payment != null && b.get("paid").equals("1") != payment.equals("paid")) continue;
				Map<String, String> p = providers.getOrDefault(b.get("provider_id"), Map.of());
				Map<String, String> v = new HashMap<>(b);
				v.putAll(map("provider_name", p.getOrDefault("fullname", "null"), "mobile_no", p.getOrDefault("mobile_no", "null"),
						"status", b.get("paid").equals("1") ? "accepted" : "pending", "ratting", b.get("rating")));
				list.add(0, obj(v, "id", "booking_id=id", "service_name", "Nature of Job=service_name", "CostEstimate=amount",
						"Rate=amount", "status", "client_status", "service_location", "Service_Location=service_location",
						"provider_id", "job_awarded_to=provider_name", "provider_name", "mobile_no", "provider_mobile_no=mobile_no",
						"provider_mo_no=mobile_no", "booking_date", "service_date", "service_type", "rating", "ratting",
						"feedback", "discount_amount", "cancel_reason", "order_id"));
			}
			return list.isEmpty() ? fail("No " + clientStatus + " bookings found.") : ok(field, arr(list));
		});
	}

	static Map<String, String> booking(Map<String, String> f, Map<String, String> c) {
		Map<String, String> b = bookings.get(f.get("booking_id"));
		return b != null && b.get("client_id").equals(c.get("id")) ? b : null;
	}

	static void cancel(Map<String, String> b, String reason) {
		b.putAll(map("client_status", "cancelled", "cancel_reason", reason));
		if (b.get("paid").equals("1")) {
			Map<String, String> c = clients.get(b.get("client_id"));
			credit(c, b.get("amount"));
			record(c, b, "refund", b.get("service_name"), b.get("amount"), "Wallet", "Success").put("cancel_reason", reason);
		}
	}

	static String cancelService(Map<String, String> f) {
		return withClient(f, "client_id", c -> {
			Map<String, String> b = booking(f, c);
			if (b == null) return fail("No such booking.");
			if (!b.get("client_status").equals("pending")) return fail("This booking is already " + b.get("client_status") + ".");
			String reason = f.getOrDefault("cancel_service_reson_id", "");
			if (reason.isBlank()) return fail("Please eneter a valid reason");
			cancel(b, reasons.getOrDefault(reason, reason));
			return ok("msg", "Your booking has been cancelled." + (b.get("paid").equals("1") ? " Rs. " + b.get("amount") + " is refunded to your wallet." : ""));
		});
	}

	static String feedback(Map<String, String> f) {
		return withClient(f, "client_id", c -> {
			Map<String, String> b = booking(f, c);
			if (b == null) return fail("No such booking.");
			if (b.get("provider_id").equals("null")) return fail("Job not awarded yet.");
			if (b.get("client_status").equals("cancelled")) return fail("This booking is cancelled.");
			float r;
			try { r = Float.parseFloat(f.get("ratting")); } catch (Exception e) { return fail("Please enter rating."); }
			b.putAll(map("client_status", "completed", "rating", String.valueOf(r), "feedback", f.getOrDefault("feedback", "")));
			return ok("msg", "Thank you for your feedback.");
		});
	}

	static String sendInvoice(Map<String, String> f) {
		return withClient(f, "client_id", c -> {
			Map<String, String> b = booking(f, c);
			if (b == null) return fail("No such booking.");
			if (!b.get("paid").equals("1")) return fail("This booking is not paid yet.");
			return ok("msg", "Invoice " + b.get("invoice_id") + " has been sent to " + c.get("email") + ".");
		});
	}

	static String paymentHistory(Map<String, String> f) {
		return withClient(f, "client_id", c -> {
			List<String> list = new ArrayList<>();
			for (Map<String, String> p : payments)
				if (p.get("client_id").equals(c.get("id"))) list.add(0, obj(p, "created", "payment_medium", "action", "remark",
						"invoice_id", "booking_id", "cancel_reason", "transection_id", "amount", "status", "type_of_service", "mode"));
			return list.isEmpty() ? fail("No payments found.") : ok("payment_history", arr(list));
		});
	}

	static Map<String, String> record(Map<String, String> c, Map<String, String> o, String action, String service, String amount,
			String medium, String status) {
		Map<String, String> p = map("client_id", c.get("id"), "created", now(), "payment_medium", medium.isEmpty() ? "Online" : medium, "action", action,
				"remark", "", "invoice_id", o.getOrDefault("invoice_id", ""), "booking_id", o.getOrDefault("id", ""),
				"cancel_reason", "", "transection_id", o.get("order_id"), "amount", amount, "status", status,
				"type_of_service", service, "mode", o.containsKey("service_id") ? "Booking" : "Wallet");
		payments.add(p);
		return p;
	}

	// ---------- content ----------
	static String helpInfo(Map<String, String> f) {
		String cat = f.getOrDefault("category_id", ""), sub = f.getOrDefault("sub_cat_id", "");
		if (!sub.isBlank() && !sub.equals("null")) {
			Map<String, String> h = help.get(cat);
			return h == null ? fail("No such help topic.") : ok("msg", arr(List.of(obj(h, "id", "parent_id", "title", "desc"))));
		}
		List<String> list = help.values().stream().filter(h -> h.get("parent_id").equals(cat.isBlank() ? "0" : cat))
				.map(h -> obj(h, "id", "parent_id", "title")).toList();
		return list.isEmpty() ? fail("No help topics found.") : ok("msg", arr(list));
	}

	static String support(Map<String, String> f) {
		return withClient(f, "client_id", c -> {
			if (f.getOrDefault("msg", "").isBlank() && f.getOrDefault("regarding", "").isBlank()) return fail("Please write your request.");
			Map<String, String> t = new HashMap<>(f);
			tickets.add(t);
			return ok("msg", "Thank you. Your request #" + tickets.size() + " has been sent to our support team.");
		});
	}

	// ---------- helpers ----------
	static String withClient(Map<String, String> f, String key, Function<Map<String, String>, String> then) {
		Map<String, String> c = clients.get(f.get(key));
		return c == null ? fail("Unknown client.") : then.apply(c);
	}

	static Map<String, String> findClient(String user) {
		return clients.values().stream().filter(c -> c.get("email").equalsIgnoreCase(user) || c.get("mobile_no").equals(user))
				.findFirst().orElse(null);
	}

	static void credit(Map<String, String> c, String amount) {
		c.put("wallet", money(new BigDecimal(c.get("wallet")).add(new BigDecimal(amount))));
	}

	static void text(String mobile, String msg, String code) {
		sms.put(mobile, map("msg", msg, "code", code));
		System.out.println("SMS to " + mobile + ": " + msg);
	}

	static String code() { return String.valueOf(1000 + RND.nextInt(9000)); }

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	static boolean isAmount(String s) {
		try { return new BigDecimal(s.trim()).signum() > 0; } catch (Exception e) { return false; }
	}

	static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	static String money(String v) { return money(new BigDecimal(v.trim())); }

	static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	static String ok(String... kv) {
		String[] all = new String[kv.length + 2];
		all[0] = "errCode";
		all[1] = "-1";
		System.arraycopy(kv, 0, all, 2, kv.length);
		return json(all);
	}

	static String fail(String msg) { return json("errCode", "1", "msg", msg); }

	/** A JSON object of string values from key, value pairs. */
	static String json(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) sb.append(i == 0 ? "" : ",").append(quote(kv[i])).append(':').append(quote(kv[i + 1]));
		return sb.append('}').toString();
	}

	/** A JSON object of the map's values under keys "name" or "name=key of the map"; a missing value is "null". */
	static String obj(Map<String, String> m, String... keys) {
		String[] kv = new String[keys.length * 2];
		for (int i = 0; i < keys.length; i++) {
			String[] k = keys[i].split("=");
			kv[2 * i] = k[0];
			kv[2 * i + 1] = m.getOrDefault(k[k.length - 1], "null");
		}
		return json(kv);
	}

	static String arr(List<String> objects) { return "[" + String.join(",", objects) + "]"; }

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : String.valueOf(s).toCharArray()) {
			if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
			else if (ch < 0x20 || ch > 0x7e) sb.append(String.format("\\u%04x", (int) ch));
			else sb.append(ch);
		}
		return sb.append('"').toString();
	}

	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	static String decode(String s) {
		try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
	}

	static void handle(HttpExchange x) throws IOException {
		try {
			URI uri = x.getRequestURI();
			String path = uri.getRawPath(), name = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> f = new LinkedHashMap<>();
			form(uri.getRawQuery(), f);
			form(new String(x.getRequestBody().readAllBytes(), UTF_8), f);
			if (name.equals("services") && "login".equals(f.get("for"))) name = "login";
			byte[] out;
			String type = "application/json";
			int status = 200;
			if (name.endsWith(".png")) { out = PNG; type = "image/png"; }
			else {
				Function<Map<String, String>, String> h = ROUTES.get(name);
				String body;
				synchronized (Backend.class) {
					try { body = h == null ? null : h.apply(f); }
					catch (RuntimeException e) { e.printStackTrace(); body = fail("Server error: " + e); }
				}
				if (body == null) { status = 404; body = fail("Unknown endpoint " + name + "."); }
				if (name.equals("get_rsa_key")) type = "text/plain";
				out = body.getBytes(UTF_8);
			}
			String shown = name.endsWith(".png") ? "(image)" : new String(out, UTF_8);
			System.out.println(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + path + " " + f + " -> " + status + " "
					+ (shown.length() > 300 ? shown.substring(0, 300) + "..." : shown));
			x.getResponseHeaders().set("Content-Type", out == PNG ? type : type + "; charset=utf-8");
			x.sendResponseHeaders(status, out.length);
			x.getResponseBody().write(out);
		} finally {
			x.close();
		}
	}
}
