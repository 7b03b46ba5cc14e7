# --- !Ups

create table licitacion (
	id bigint primary key,
	nombre varchar(200) not null,
	fecha timestamp not null,
	monto decimal(18, 2) not null
);

insert into licitacion values (1, 'Construcción de escuela', '2026-03-02 09:00:00', 1500000000.00);
insert into licitacion values (2, 'Adquisición de medicamentos', '2026-04-15 10:30:00', 820000000.00);
insert into licitacion values (3, 'Mantenimiento de rutas', '2026-06-01 08:00:00', 2300000000.00);

# --- !Downs

drop table licitacion;
