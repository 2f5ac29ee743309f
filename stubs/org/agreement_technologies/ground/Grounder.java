// Stand-in for the outside grounding library (not served by any registry): only the members this project calls.
package org.agreement_technologies.ground;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.agreement_technologies.common.map_grounding.Action;
import org.agreement_technologies.common.map_grounding.GroundedCond;
import org.agreement_technologies.common.map_grounding.GroundedEff;
import org.agreement_technologies.common.map_grounding.GroundedMetric;
import org.agreement_technologies.common.map_grounding.GroundedTask;
import org.agreement_technologies.common.map_grounding.GroundedVar;
import org.agreement_technologies.common.map_grounding.ValueExpression;

/**
 * A small PDDL reader and grounder: STRIPS with types, object and numeric functions, durative
 * actions. Actions are grounded over the typed objects and kept when a relaxed reachability pass
 * from the initial state reaches them.
 */
class Grounder implements GroundedTask {
	static final int EQUAL = 0, DISTINCT = 1, ASSIGN = 4, INCREASE = 7, DECREASE = 8;
	static final int CONSTANT = 0, NUMBER = 1, VAR_VALUE = 2, VAR = 3;
	private static final Pattern TOKEN = Pattern.compile("\\(|\\)|[^\\s()]+");
	private static final Pattern NUM = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
	private static final String[] NONE = new String[0];
	private static final String[] OBJECT = {"object"};

	private String file; // the file being read, named in every error
	private final String agent;
	private String domainName, problemName;
	private String[] requirements = NONE;
	private final ArrayList<String> types = new ArrayList<String>();
	private final HashMap<String, String> parent = new HashMap<String, String>();
	private final ArrayList<String> objects = new ArrayList<String>();
	private final HashMap<String, String[]> objectTypes = new HashMap<String, String[]>();
	private final HashSet<String> predicates = new HashSet<String>();
	private final HashMap<String, String[]> functions = new HashMap<String, String[]>();
	private final ArrayList<List<Object>> operators = new ArrayList<List<Object>>();
	private final HashMap<String, Var> terms = new HashMap<String, Var>();
	private final HashMap<Var, String> initial = new LinkedHashMap<Var, String>();
	private final ArrayList<GroundedCond> goals = new ArrayList<GroundedCond>();
	private final ArrayList<GroundedMetric> metrics = new ArrayList<GroundedMetric>();
	private final ArrayList<Action> actions = new ArrayList<Action>();
	private final Var duration = new Var("?duration", NONE, new String[] {"number"});
	private GroundedVar[] vars;
	private GroundedCond[] init;

	Grounder(String domainFile, String problemFile, String agent, boolean onlyOwnActions) {
		this.agent = agent;
		functions.put("total-time", new String[] {"number"});
		ArrayList<Act> grounded = new ArrayList<Act>();
		try {
			readDomain(read(domainFile));
			readProblem(read(problemFile));
			file = domainFile;
			for (List<Object> op : operators)
				ground(op, grounded);
		} catch (IndexOutOfBoundsException e) {
			fail("an expression lacks a part (" + e.getMessage() + ")");
		}
		reach(grounded);
		for (Act a : grounded)
			if (a.minTime >= 0 && (!onlyOwnActions || agent == null || a.name.startsWith(agent)))
				actions.add(a);
		finish();
	}

	// ---------------------------------------------------------------- reading

	private List<Object> read(String path) {
		file = path;
		String text;
		try {
			text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (IOException | RuntimeException e) {
			throw new IllegalArgumentException("cannot read PDDL file " + path + ": " + e, e);
		}
		Matcher m = TOKEN.matcher(text.toLowerCase().replaceAll(";[^\n]*", " "));
		ArrayList<List<Object>> stack = new ArrayList<List<Object>>();
		List<Object> top = null;
		while (m.find()) {
			String t = m.group();
			if (t.equals("(")) {
				List<Object> l = new ArrayList<Object>();
				if (!stack.isEmpty())
					stack.get(stack.size() - 1).add(l);
				else if (top != null)
					fail("text after the closing parenthesis");
				stack.add(l);
			} else if (t.equals(")")) {
				if (stack.isEmpty())
					fail("unbalanced ')'");
				top = stack.remove(stack.size() - 1);
			} else if (stack.isEmpty())
				fail("'" + t + "' outside parentheses");
			else
				stack.get(stack.size() - 1).add(t);
		}
		if (!stack.isEmpty() || top == null)
			fail(top == null && stack.isEmpty() ? "empty file" : "missing ')'");
		if (!"define".equals(top.get(0)))
			fail("expected (define ...)");
		return top;
	}

	private void readDomain(List<Object> d) {
		for (Object o : d.subList(1, d.size())) {
			List<Object> s = list(o);
			String h = atom(s.get(0));
			if (h.equals("domain"))
				domainName = atom(s.get(1));
			else if (h.equals(":requirements"))
				requirements = s.subList(1, s.size()).toArray(NONE);
			else if (h.equals(":types"))
				typed(s, 1, OBJECT, new BiConsumer<Object, String[]>() {
					public void accept(Object t, String[] p) {
						addType(atom(t));
						addType(p[0]);
						if (!t.equals("object"))
							parent.put(atom(t), p[0]);
						if (!p[0].equals("object") && !parent.containsKey(p[0]))
							parent.put(p[0], "object"); // every type descends from object
					}
				});
			else if (h.equals(":constants"))
				addObjects(s);
			else if (h.equals(":predicates"))
				for (Object p : s.subList(1, s.size()))
					predicates.add(atom(list(p).get(0)));
			else if (h.equals(":functions"))
				typed(s, 1, new String[] {"number"}, new BiConsumer<Object, String[]>() {
					public void accept(Object f, String[] t) {
						functions.put(atom(list(f).get(0)), t);
					}
				});
			else if (h.equals(":action") || h.equals(":durative-action"))
				operators.add(s);
			else
				fail("unsupported domain section " + h);
		}
		if (domainName == null)
			fail("no (domain NAME)");
		for (String t : new String[] {"object", "boolean", "number"})
			addType(t);
	}

	private void readProblem(List<Object> p) {
		ArrayList<List<Object>> later = new ArrayList<List<Object>>();
		for (Object o : p.subList(1, p.size())) {
			List<Object> s = list(o);
			String h = atom(s.get(0));
			if (h.equals("problem"))
				problemName = atom(s.get(1));
			else if (h.equals(":objects"))
				addObjects(s);
			else if (h.equals(":domain") || h.equals(":init") || h.equals(":goal") || h.equals(":metric"))
				later.add(s);
			else
				fail("unsupported problem section " + h);
		}
		if (problemName == null)
			fail("no (problem NAME)");
		for (String b : new String[] {"true", "false"})
			addObject(b, new String[] {"boolean"});
		numbers(operators);
		numbers(p);
		for (List<Object> op : operators)
			if (op.get(0).equals(":action"))
				addObject("1", new String[] {"number"}); // the duration of a plain :action
		HashMap<String, String> none = new HashMap<String, String>();
		for (List<Object> s : later) {
			String h = atom(s.get(0));
			if (h.equals(":domain") && !domainName.equals(atom(s.get(1))))
				fail("problem for domain " + s.get(1) + ", not " + domainName);
			else if (h.equals(":init"))
				for (Object f : s.subList(1, s.size())) {
					List<Object> l = list(f);
					if ("=".equals(l.get(0)))
						initial.put(term(l.get(1), none), value(atom(l.get(2)), none));
					else
						initial.put(term(l, none), "true");
				}
			else if (h.equals(":goal"))
				conds(s.get(1), none, 0, goals);
			else if (h.equals(":metric"))
				metrics.add(new Metric(atom(s.get(1)).equals("maximize") ? 1 : 0, expr(s.get(2), none)));
		}
	}

	// the items of s from the index from on, each followed by "- type" or "- (either ...)" or by
	// nothing (untyped), given to put in order
	private void typed(List<Object> s, int from, String[] untyped, BiConsumer<Object, String[]> put) {
		ArrayList<Object> pending = new ArrayList<Object>();
		for (int i = from; i < s.size(); i++) {
			if (!"-".equals(s.get(i))) {
				pending.add(s.get(i));
				continue;
			}
			if (++i == s.size())
				fail("'-' with no type");
			String[] t;
			if (s.get(i) instanceof String)
				t = new String[] {(String) s.get(i)};
			else if ("either".equals(list(s.get(i)).get(0)))
				t = list(s.get(i)).subList(1, list(s.get(i)).size()).toArray(NONE);
			else
				t = fail("bad type " + s.get(i));
			for (Object n : pending)
				put.accept(n, t);
			pending.clear();
		}
		for (Object n : pending)
			put.accept(n, untyped);
	}

	private void addType(String t) {
		if (!types.contains(t))
			types.add(t);
	}

	private void addObjects(List<Object> s) {
		typed(s, 1, OBJECT, new BiConsumer<Object, String[]>() {
			public void accept(Object o, String[] t) {
				addObject(atom(o), t);
			}
		});
	}

	private void addObject(String o, String[] t) {
		if (!objectTypes.containsKey(o))
			objects.add(o);
		objectTypes.put(o, t);
	}

	private void numbers(Object tree) {
		if (tree instanceof List)
			for (Object o : (List<?>) tree)
				numbers(o);
		else if (NUM.matcher((String) tree).matches())
			addObject((String) tree, new String[] {"number"});
	}

	// ---------------------------------------------------------------- grounding

	private void ground(List<Object> op, ArrayList<Act> out) {
		LinkedHashMap<String, Object> parts = new LinkedHashMap<String, Object>();
		for (int i = 2; i + 1 < op.size(); i += 2)
			parts.put(atom(op.get(i)), op.get(i + 1));
		final ArrayList<String> params = new ArrayList<String>();
		final ArrayList<String[]> ptypes = new ArrayList<String[]>();
		if (parts.containsKey(":parameters"))
			typed(list(parts.get(":parameters")), 0, OBJECT, new BiConsumer<Object, String[]>() {
				public void accept(Object p, String[] t) {
					params.add(atom(p));
					ptypes.add(t);
				}
			});
		bind(op, parts, params, ptypes, new LinkedHashMap<String, String>(), out);
	}

	private void bind(List<Object> op, Map<String, Object> parts, List<String> params, List<String[]> ptypes,
			LinkedHashMap<String, String> b, ArrayList<Act> out) {
		int k = b.size();
		if (k < params.size()) {
			for (String o : objects)
				if (isA(o, ptypes.get(k))) {
					b.put(params.get(k), o);
					bind(op, parts, params, ptypes, b, out);
					b.remove(params.get(k));
				}
			return;
		}
		boolean durative = op.get(0).equals(":durative-action");
		ArrayList<GroundedCond> precs = new ArrayList<GroundedCond>();
		Object pre = parts.get(durative ? ":condition" : ":precondition");
		if (pre != null && !conds(pre, b, 0, precs))
			return; // an equality between parameters does not hold
		ArrayList<GroundedCond> effs = new ArrayList<GroundedCond>();
		if (parts.containsKey(":effect"))
			effs(parts.get(":effect"), b, 0, effs);
		ValueExpression dur = new Expr(NUMBER, "1");
		if (durative) {
			List<Object> d = list(parts.get(":duration"));
			if (d.size() != 3 || !"=".equals(d.get(0)) || !"?duration".equals(d.get(1)))
				fail("unsupported duration " + d);
			dur = expr(d.get(2), b);
		}
		out.add(new Act(atom(op.get(1)), b.values().toArray(NONE), precs, effs, new Cond(duration, dur, EQUAL, 0)));
	}

	private boolean isA(String o, String[] wanted) {
		for (String t : objectTypes.get(o))
			for (String a = t; a != null; a = parent.get(a))
				if (Arrays.asList(wanted).contains(a))
					return true;
		return false;
	}

	private int time(List<Object> l) {
		if (l.size() != 3 || !(l.get(2) instanceof List))
			return -1;
		String s = l.get(0) + " " + l.get(1);
		return s.equals("at start") ? 1 : s.equals("at end") ? 2 : s.equals("over all") ? 3 : -1;
	}

	// adds the conditions of e to out; false when an equality between parameters does not hold
	private boolean conds(Object e, Map<String, String> b, int time, List<GroundedCond> out) {
		List<Object> l = list(e);
		if (l.isEmpty())
			return true;
		String h = atom(l.get(0));
		int t = time(l);
		if (t >= 0)
			return conds(l.get(2), b, t, out);
		if (h.equals("and")) {
			for (Object c : l.subList(1, l.size()))
				if (!conds(c, b, time, out))
					return false;
			return true;
		}
		boolean not = h.equals("not");
		List<Object> c = not ? list(l.get(1)) : l;
		String op = atom(c.get(0));
		int code = Arrays.asList(">=", "<=", ">", "<").indexOf(op);
		code = op.equals("=") ? EQUAL : code < 0 ? -1 : code + 9;
		if (code == EQUAL && c.get(1) instanceof String) // (= ?x ?y): filters the grounding
			return not != value(atom(c.get(1)), b).equals(value(atom(c.get(2)), b));
		if (code == EQUAL)
			out.add(new Cond(term(c.get(1), b), expr(c.get(2), b), not ? DISTINCT : EQUAL, time));
		else if (code > 0 && !not)
			out.add(new Cond(term(c.get(1), b), expr(c.get(2), b), code, time));
		else if (code < 0)
			out.add(new Cond(term(c, b), new Expr(CONSTANT, not ? "false" : "true"), EQUAL, time));
		else
			fail("unsupported condition " + l);
		return true;
	}

	private void effs(Object e, Map<String, String> b, int time, List<GroundedCond> out) {
		List<Object> l = list(e);
		if (l.isEmpty())
			return;
		String h = atom(l.get(0));
		int t = time(l);
		if (t >= 0)
			effs(l.get(2), b, t, out);
		else if (h.equals("and"))
			for (Object c : l.subList(1, l.size()))
				effs(c, b, time, out);
		else if (h.equals("not"))
			out.add(new Cond(term(l.get(1), b), new Expr(CONSTANT, "false"), ASSIGN, time));
		else if (h.equals("assign") || h.equals("increase") || h.equals("decrease"))
			out.add(new Cond(term(l.get(1), b), expr(l.get(2), b), h.equals("assign") ? ASSIGN
					: h.equals("increase") ? INCREASE : DECREASE, time));
		else if (h.equals("when") || h.equals("forall") || h.equals("scale-up") || h.equals("scale-down"))
			fail("unsupported effect " + h);
		else
			out.add(new Cond(term(l, b), new Expr(CONSTANT, "true"), ASSIGN, time));
	}

	private Var term(Object o, Map<String, String> b) {
		List<Object> l = list(o);
		String f = atom(l.get(0));
		String[] args = new String[l.size() - 1];
		for (int i = 0; i < args.length; i++)
			args[i] = value(atom(l.get(i + 1)), b);
		String[] dom = predicates.contains(f) ? new String[] {"boolean"} : functions.get(f);
		if (dom == null)
			fail("unknown predicate or function " + f);
		Var v = new Var(f, args, dom);
		if (!terms.containsKey(v.toString()))
			terms.put(v.toString(), v);
		return terms.get(v.toString());
	}

	// a bound parameter or an object, by name
	private String value(String a, Map<String, String> b) {
		String v = a.startsWith("?") ? b.get(a) : a;
		if (v == null || !objectTypes.containsKey(v))
			fail((v == null ? "unbound parameter " : "unknown object ") + a);
		return v;
	}

	private ValueExpression expr(Object o, Map<String, String> b) {
		if (o instanceof String) {
			String v = value((String) o, b);
			return new Expr(NUM.matcher(v).matches() ? NUMBER : CONSTANT, v);
		}
		List<Object> l = list(o);
		int op = Arrays.asList("*", "/", "+", "-").indexOf(l.get(0));
		if (op >= 0 && l.size() == 3) {
			Expr x = new Expr(5 + op, null);
			x.left = expr(l.get(1), b);
			x.right = expr(l.get(2), b);
			return x;
		}
		Var v = term(l, b);
		Expr x = new Expr(initial.containsKey(v) ? VAR_VALUE : VAR, initial.get(v));
		x.var = v;
		return x;
	}

	// ---------------------------------------------------------------- reachability

	// Relaxed layers: an action is applicable once each EQUAL condition it has is reached; its
	// ASSIGN effects are reached at the next layer. Unreached actions keep minTime -1.
	private void reach(List<Act> acts) {
		HashSet<String> reached = new HashSet<String>();
		for (Var v : terms.values())
			if (initialValue(v) != null)
				reached.add(v + "=" + initialValue(v));
		for (int layer = 0;; layer++) {
			ArrayList<Act> now = new ArrayList<Act>();
			for (Act a : acts)
				if (a.minTime < 0 && applicable(a, reached))
					now.add(a);
			if (now.isEmpty())
				return;
			for (Act a : now) {
				a.minTime = layer;
				for (GroundedEff e : a.effs)
					if (e.getCondition() == ASSIGN && e.getValueExpression().getValue() != null)
						reached.add(e.getVar() + "=" + e.getValueExpression().getValue());
			}
		}
	}

	private static boolean applicable(Act a, HashSet<String> reached) {
		for (GroundedCond c : a.precs)
			if (c.getCondition() == EQUAL && c.getValueExpression().getValue() != null
					&& !reached.contains(c.getVar() + "=" + c.getValueExpression().getValue()))
				return false;
		return true;
	}

	private String initialValue(Var v) {
		return initial.containsKey(v) ? initial.get(v) : predicates.contains(v.name) ? "false" : null;
	}

	// variables in order of first appearance in init, goals and kept actions, with their values
	private void finish() {
		LinkedHashSet<Var> used = new LinkedHashSet<Var>(initial.keySet());
		for (GroundedCond g : goals)
			collect(g, used);
		for (Action a : actions) {
			for (GroundedCond c : a.getPrecs())
				collect(c, used);
			for (GroundedEff e : a.getEffs())
				collect((Cond) e, used);
			collect(a.getDuration(), used);
		}
		used.remove(duration);
		HashMap<GroundedVar, LinkedHashSet<String>> values = new HashMap<GroundedVar, LinkedHashSet<String>>();
		for (Var v : used) {
			v.initial = initialValue(v);
			values.put(v, new LinkedHashSet<String>());
			if (v.initial != null)
				values.get(v).add(v.initial);
		}
		for (Action a : actions)
			for (GroundedEff e : a.getEffs())
				if (e.getCondition() == ASSIGN && e.getValueExpression().getValue() != null)
					values.get(e.getVar()).add(e.getValueExpression().getValue());
		ArrayList<GroundedCond> in = new ArrayList<GroundedCond>();
		for (Var v : used) {
			if (v.initial != null)
				in.add(new Cond(v, new Expr(NUM.matcher(v.initial).matches() ? NUMBER : CONSTANT, v.initial), EQUAL, 0));
			v.reachable = values.get(v).toArray(NONE);
			ArrayList<String> falses = new ArrayList<String>();
			if (v.initial != null && !v.types[0].equals("number"))
				for (String o : objects)
					if (!o.equals(v.initial) && isA(o, v.types))
						falses.add(o);
			v.falses = falses.toArray(NONE);
		}
		vars = used.toArray(new GroundedVar[0]);
		init = in.toArray(new GroundedCond[0]);
	}

	private void collect(GroundedCond c, LinkedHashSet<Var> used) {
		used.add((Var) c.getVar());
		collect(c.getValueExpression(), used);
	}

	private void collect(ValueExpression x, LinkedHashSet<Var> used) {
		if (x == null)
			return;
		if (x.getVar() != null)
			used.add((Var) x.getVar());
		collect(x.getLeftExpression(), used);
		collect(x.getRightExpression(), used);
	}

	// ---------------------------------------------------------------- helpers

	private <T> T fail(String what) {
		throw new IllegalArgumentException("PDDL file " + file + ": " + what);
	}

	@SuppressWarnings("unchecked")
	private List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : this.<List<Object>> fail("expected (...), found " + o);
	}

	private String atom(Object o) {
		return o instanceof String ? (String) o : this.<String> fail("expected a name, found " + o);
	}

	// ---------------------------------------------------------------- the task

	public String getAgentName() {
		return agent;
	}

	public String[] getAgentNames() {
		return agent == null ? NONE : new String[] {agent};
	}

	public String getDomainName() {
		return domainName;
	}

	public String getProblemName() {
		return problemName;
	}

	public String[] getRequirements() {
		return requirements;
	}

	public String[] getTypes() {
		return types.toArray(NONE);
	}

	public String[] getObjects() {
		return objects.toArray(NONE);
	}

	public String[] getObjectTypes(String obj) {
		return objectTypes.containsKey(obj) ? objectTypes.get(obj) : NONE;
	}

	public String[] getParentTypes(String type) {
		ArrayList<String> r = new ArrayList<String>();
		for (String p = parent.get(type); p != null; p = parent.get(p))
			r.add(p);
		return r.toArray(NONE);
	}

	public GroundedVar[] getVars() {
		return vars;
	}

	public ArrayList<Action> getActions() {
		return actions;
	}

	public ArrayList<GroundedCond> getGlobalGoals() {
		return goals;
	}

	public GroundedCond[] getInitialState() {
		return init;
	}

	public GroundedMetric[] getMetrics() {
		return metrics.toArray(new GroundedMetric[0]);
	}

	static class Var implements GroundedVar {
		final String name;
		final String[] params, types;
		String initial;
		String[] falses = NONE, reachable = NONE;

		Var(String name, String[] params, String[] types) {
			this.name = name;
			this.params = params;
			this.types = types;
		}

		public String getFuctionName() {
			return name;
		}

		public String[] getParams() {
			return params;
		}

		public String[] getDomainTypes() {
			return types;
		}

		public String initialTrueValue() {
			return initial;
		}

		public String[] initialFalseValues() {
			return falses;
		}

		public String[] getReachableValues() {
			return reachable;
		}

		@Override
		public String toString() {
			StringBuilder s = new StringBuilder(name);
			for (String p : params)
				s.append('-').append(p);
			return s.toString();
		}
	}

	static class Cond implements GroundedCond, GroundedEff {
		final Var var;
		final ValueExpression value;
		final int condition, time;

		Cond(Var var, ValueExpression value, int condition, int time) {
			this.var = var;
			this.value = value;
			this.condition = condition;
			this.time = time;
		}

		public GroundedVar getVar() {
			return var;
		}

		public ValueExpression getValueExpression() {
			return value;
		}

		public int getCondition() {
			return condition;
		}

		public int getTimeSpecifier() {
			return time;
		}
	}

	static class Expr implements ValueExpression {
		final int type;
		final String value;
		Var var;
		ValueExpression left, right;

		Expr(int type, String value) {
			this.type = type;
			this.value = value;
		}

		public int getType() {
			return type;
		}

		public String getValue() {
			return value;
		}

		public GroundedVar getVar() {
			return var;
		}

		public ValueExpression getLeftExpression() {
			return left;
		}

		public ValueExpression getRightExpression() {
			return right;
		}
	}

	static class Act implements Action {
		final String name;
		final String[] params;
		final GroundedCond[] precs;
		final GroundedEff[] effs;
		final GroundedCond duration;
		int minTime = -1;

		Act(String name, String[] params, List<GroundedCond> precs, List<GroundedCond> effs, GroundedCond duration) {
			this.name = name;
			this.params = params;
			this.precs = precs.toArray(new GroundedCond[0]);
			this.effs = effs.toArray(new GroundedEff[0]);
			this.duration = duration;
		}

		public String getOperatorName() {
			return name;
		}

		public String[] getParams() {
			return params;
		}

		public GroundedCond[] getPrecs() {
			return precs;
		}

		public GroundedEff[] getEffs() {
			return effs;
		}

		public GroundedCond getDuration() {
			return duration;
		}

		public int getMinTime() {
			return minTime;
		}
	}

	static class Metric implements GroundedMetric {
		final int condition;
		final ValueExpression value;

		Metric(int condition, ValueExpression value) {
			this.condition = condition;
			this.value = value;
		}

		public int getCondition() {
			return condition;
		}

		public ValueExpression getValueExpression() {
			return value;
		}
	}
}
