; A truck drives between linked locations and carries a package.
(define (domain transport)
	(:requirements :typing :durative-actions :numeric-fluents :object-fluents)
	(:types truck package - locatable
		location)
	(:predicates (link ?from ?to - location)
		(free ?t - truck))
	(:functions (at ?t - truck) - location
		(where ?p - package) - (either location truck)
		(distance ?from ?to - location) - number)

	(:durative-action drive
		:parameters (?t - truck ?from ?to - location)
		:duration (= ?duration (distance ?from ?to))
		:condition (and (at start (= (at ?t) ?from)) (at start (free ?t)) (over all (link ?from ?to)))
		:effect (and (at start (not (free ?t))) (at end (assign (at ?t) ?to)) (at end (free ?t))))

	(:durative-action load
		:parameters (?p - package ?t - truck ?l - location)
		:duration (= ?duration 1)
		:condition (and (at start (= (where ?p) ?l)) (over all (= (at ?t) ?l)))
		:effect (at end (assign (where ?p) ?t)))

	(:durative-action unload
		:parameters (?p - package ?t - truck ?l - location)
		:duration (= ?duration 1)
		:condition (and (at start (= (where ?p) ?t)) (over all (= (at ?t) ?l)))
		:effect (at end (assign (where ?p) ?l)))
)
