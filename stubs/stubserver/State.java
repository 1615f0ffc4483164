/*
 * Stands in for the data store of the app's backend: the accounts, requirements, bids, questions,
 * evaluations, coupons and credit ledger that the real servers keep. In memory only; the part no
 * client call can create (cities, categories and jobs with their surveys, coupon codes, provider
 * accounts, version info) comes from seed.json beside this file. Fields are public so that tests
 * can read and set up state; StubServer synchronises every request on this object.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class State {

	public static final long DAY = 24L * 3600 * 1000;

	public static class City {
		public int id;
		public String name, displayName;
	}

	public static class Job {
		public long id;
		public String name;
		/** credit points a bid on a requirement of this job costs */
		public int bidPoint = 5;
		/** the survey (job_opt/opts), passed to the client as it is */
		public JsonArray opts = new JsonArray();
	}

	public static class Category {
		public long id;
		public String name;
		public List<Job> jobs = new ArrayList<Job>();
	}

	public static class Top {
		public int type; // 0 category, 1 job
		public long id;
	}

	public static class Service {
		public long id, jobId;
		public int cityId = 1;
		public String serviceName, description = "", grade = "", companyName = "", companyLogo = "", companyFoundationTime = "";
		public int serviceType = 1, certType, isAuth, companyStaff;
		public List<String> locations = new ArrayList<String>();
		/** portfolio photo URLs */
		public List<String> photos = new ArrayList<String>();
	}

	public static class User {
		public long id;
		public String phone, name, headPic = "", location = "";
		/** identity data from the provider's verification, "" when not given */
		public String birthday = "", idCardNo = "";
		/** seed only: the plain password; pwdDigest is what the client sends */
		public String password;
		public String pwdDigest;
		public int userType = 3, isAuth, gender;
		public int alertPhone = 1;
		public int credit;
		public List<Service> services = new ArrayList<Service>();
		/** Baidu push binding from bdpush/update_id; null when unbound */
		public String pushChannelId, pushUserId;
	}

	public static class Requirement {
		public long id, userId, jobId, couponId;
		public String sign, userName, phone, title, location = "", couponName = "";
		public int cityId, status = 10;
		public double couponAmount;
		public boolean isReview;
		public long created;
		public JsonArray options = new JsonArray();
	}

	/** a provider's relation to a requirement (dispatch, bid, hire) */
	public static class Bid {
		public long requirementId, spUserId;
		public int status = 10;
		public double price;
		public String priceRemark = "";
		public long bidTime;
		public int questionCount;
	}

	public static class Question {
		public long id, requirementId, spUserId;
		public String question, answer;
		public long created;
	}

	public static class Evaluation {
		public long requirementId, spUserId, jobId;
		public double grade;
		public String comment, userPhone, userImage;
		public long created;
	}

	public static class CouponCode {
		public String code, name;
		public double amount;
		public int days = 30;
		/** 0 = any job */
		public long jobId;
	}

	public static class Coupon {
		public long id, userId, jobId;
		public String code, name;
		public double amount;
		public long endTime;
		public boolean used;

		public boolean valid(long now) {
			return !used && endTime > now;
		}
	}

	public static class Receipt {
		public long requirementId, spUserId;
		public String couponName;
		public double couponAmount;
		public int status = 1; // 0 cancelled, 1 unsettled, 10 settled
		public long created;
	}

	public static class CreditLog {
		public long userId;
		public int type, point; // 1 recharge, 2 pay, 3 withdraw, 4 balance, 5 return
		public String remark;
		public long created;
	}

	public static class Version {
		public String version, text = "", download = "";
		public boolean force;
	}

	// seed
	public List<City> cities = new ArrayList<City>();
	public List<Category> categories = new ArrayList<Category>();
	public Map<String, List<Top>> tops = new HashMap<String, List<Top>>();
	public List<CouponCode> couponCodes = new ArrayList<CouponCode>();
	public List<User> users = new ArrayList<User>();
	public Version appVersion = new Version();
	public String jobImagesVersion = "1.0.0";

	// built by the client's calls
	public Map<String, Long> sessions = new HashMap<String, Long>();
	public Map<String, String> validCodes = new HashMap<String, String>();
	public Map<String, Long> validCodeTimes = new HashMap<String, Long>();
	public List<Requirement> requirements = new ArrayList<Requirement>();
	public List<Bid> bids = new ArrayList<Bid>();
	public List<Question> questions = new ArrayList<Question>();
	public List<Evaluation> evaluations = new ArrayList<Evaluation>();
	public List<Coupon> coupons = new ArrayList<Coupon>();
	public List<Receipt> receipts = new ArrayList<Receipt>();
	public List<CreditLog> creditLogs = new ArrayList<CreditLog>();
	public Map<String, byte[]> photos = new HashMap<String, byte[]>();
	public long nextId = 100, nextUserId = 1001, nextRequirementId = 9001;

	/** what the client sends as password: PwdDigestUtil, sha1(sha1(salt + pwd)) in lowercase hex */
	public static String digest(String plain) {
		return sha1(sha1("PASSWORD_SALT_PLACEHOLDER" + plain));
	}

	static String sha1(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** the last validation code issued to a phone by system/send_validcode (there is no SMS) */
	public synchronized String lastValidCode(String phone) {
		return validCodes.get(phone);
	}

	public User user(long id) {
		for (User u : users) {
			if (u.id == id) return u;
		}
		return null;
	}

	public User userByPhone(String phone) {
		for (User u : users) {
			if (u.phone.equals(phone)) return u;
		}
		return null;
	}

	public Requirement requirement(long id) {
		for (Requirement r : requirements) {
			if (r.id == id) return r;
		}
		return null;
	}

	public Bid bid(long requirementId, long spUserId) {
		for (Bid b : bids) {
			if (b.requirementId == requirementId && b.spUserId == spUserId) return b;
		}
		return null;
	}

	public Job job(long id) {
		for (Category c : categories) {
			for (Job j : c.jobs) {
				if (j.id == id) return j;
			}
		}
		return null;
	}

	public Category category(long id) {
		for (Category c : categories) {
			if (c.id == id) return c;
		}
		return null;
	}

	public void log(long userId, int type, int point, String remark) {
		CreditLog l = new CreditLog();
		l.userId = userId;
		l.type = type;
		l.point = point;
		l.remark = remark;
		l.created = System.currentTimeMillis();
		creditLogs.add(l);
	}

	/** open requirements nobody was hired for within 24 hours expire (status 1) */
	public void expire(long now) {
		for (Requirement r : requirements) {
			if (r.status == 10 && now - r.created >= DAY) r.status = 1;
		}
	}

	/** "level-stars": the seeded level, stars from the provider's evaluations in that job once there are any */
	public String grade(User u, Service s) {
		double sum = 0;
		int n = 0;
		for (Evaluation e : evaluations) {
			if (e.spUserId == u.id && e.jobId == s.jobId) {
				sum += e.grade;
				n++;
			}
		}
		if (n == 0) return s.grade;
		String level = s.grade.contains("-") ? s.grade.substring(0, s.grade.indexOf('-')) : "1";
		return level + "-" + Math.round(sum / n);
	}

	public static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/** called once after the seed is read: digests seeded passwords, opens each provider's credit ledger */
	void init() {
		for (User u : users) {
			if (u.password != null) {
				u.pwdDigest = digest(u.password);
				u.password = null;
			}
			if (u.credit > 0) log(u.id, 1, u.credit, "充值");
		}
	}

	JsonObject serverBean(User u) {
		JsonObject base = new JsonObject();
		base.addProperty("id", u.id);
		base.addProperty("name", u.name);
		base.addProperty("phone", u.phone);
		base.addProperty("headPic", u.headPic);
		base.addProperty("userType", u.userType);
		base.addProperty("isAuth", u.isAuth);
		base.addProperty("gender", u.gender);
		base.addProperty("location", u.location);
		base.addProperty("birthday", u.birthday);
		base.addProperty("idCardNo", u.idCardNo);
		JsonArray services = new JsonArray();
		for (Service s : u.services) {
			JsonObject o = new JsonObject();
			o.addProperty("id", s.id);
			o.addProperty("jobId", s.jobId);
			o.addProperty("serviceName", s.serviceName);
			o.addProperty("serviceType", s.serviceType);
			o.addProperty("description", s.description);
			o.addProperty("grade", grade(u, s));
			o.addProperty("certType", s.certType);
			o.addProperty("isAuth", s.isAuth);
			o.addProperty("companyName", s.companyName);
			o.addProperty("companyLogo", s.companyLogo);
			o.addProperty("companyFoundationTime", s.companyFoundationTime);
			o.addProperty("companyStaff", s.companyStaff);
			JsonArray locations = new JsonArray();
			for (String l : s.locations) {
				JsonObject lo = new JsonObject();
				lo.addProperty("location", l);
				locations.add(lo);
			}
			o.add("locations", locations);
			services.add(o);
		}
		JsonObject bean = new JsonObject();
		bean.addProperty("thumbtackId", String.valueOf(u.id));
		bean.add("baseInfo", base);
		bean.add("services", services);
		return bean;
	}
}
