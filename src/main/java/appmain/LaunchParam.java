/*
 * Names the six short launch parameters as enum constants.
 */
package appmain;

enum LaunchParam {
	jh,
	jl,
	p,
	rl,
	al,
	pc
}
