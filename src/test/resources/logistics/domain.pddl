; Packages move between locations of one city; selects the logistics rules of simulateFailure.
(define (domain logistics)
	(:requirements :typing :object-fluents)
	(:types package location city)
	(:predicates (in-city ?l - location ?c - city) (ready ?p - package))
	(:functions (pos ?p - package) - location)
	(:action move
		:parameters (?p - package ?from ?to - location ?c - city)
		:precondition (and (= (pos ?p) ?from) (in-city ?from ?c) (in-city ?to ?c) (ready ?p) (not (= ?from ?to)))
		:effect (and (assign (pos ?p) ?to) (not (ready ?p))))
)
