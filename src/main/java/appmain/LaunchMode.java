package appmain;

enum LaunchMode {
	jh,
	jl,
	p,
	rl,
	al,
	pc
}
